/**
 * Plays a timed frame sequence taken from SpriteDataLoader's tables for one sprite group, and
 * draws, hit-tests or measures the current frame. startSequence caches the frame durations and
 * restarts playback. advance then moves a time cursor through the current frame's span, stepping
 * frameIndex forward or backward and either wrapping or stopping at the end. processElements walks
 * the current frame's layer elements and places each one relative to (x, y) after mirroring, axis
 * swapping and scaling, then draws, tests or measures it. Hit and bounds results pass through
 * static arrays shared by every instance, so read them before any player runs another query.
 */
public class AnimationPlayer {
   int groupId;
   int subId;
   int sequence;
   int transform;
   int x;
   int y;
   boolean collidableOnly;
   int[] frameDurations;
   private boolean looping;
   private int direction;
   /**
    * Time cursor from 0 to totalDuration; it lies between segmentStart and segmentEnd, the current
    * frame's time span, stored in playing order so segmentEnd is below segmentStart when direction
    * is -1.
    */
   private int segmentPos;
   private int segmentStart;
   private int segmentEnd;
   private int frameCount;
   private int frameIndex;
   private int totalDuration;
   /**
    * Holds left, top, width, height, a flag filter (-1 accepts any) and, at index 5, the matched
    * sprite or -1.
    */
   public static int[] hitQuery;
   /**
    * Mode 3 reads its flag filter from index 4, which the caller sets beforehand, and writes x, y,
    * width, height and sprite of the first blank rectangle it finds.
    */
   public static int[] hitResult;
   /**
    * After measureBounds this holds minX, minY, maxX, maxY, width and height.
    */
   public static int[] bounds;
   static short[][] scratchOffset = new short[1][3];
   static short[][] scratchTable = new short[2][3];
   private int scalePercent;
   private boolean scaled;

   static {
      hitResult = new int[6];
      hitQuery = new int[6];
      bounds = new int[6];
   }

   public AnimationPlayer() {
      this(0, 0);
   }

   public AnimationPlayer(int groupId, int subId) {
      this.setIds(groupId, subId);
      this.scalePercent = 100;
      this.scaled = false;
      // -1 means no sequence has been started yet; the frame tables are read only once
      // startSequence has run.
      this.sequence = -1;
   }

   public void setIds(int groupId, int subId) {
      this.groupId = groupId;
      this.subId = subId;
   }

   public void setPosition(int x, int y) {
      this.x = x;
      this.y = y;
   }

   public void playSequence(int sequence) {
      this.startSequence(sequence, this.looping, this.transform);
   }

   public void playSequenceLoop(int sequence, boolean looping) {
      this.startSequence(sequence, looping, this.transform);
   }

   public void startSequence(int sequence, boolean looping, int transform) {
      this.sequence = sequence;
      // The sequence needs at least one frame, because resetSegment reads frameDurations[0].
      this.frameDurations = SpriteDataLoader.animationDurations[this.groupId][this.sequence];
      this.frameCount = this.frameDurations.length;
      this.totalDuration = 0;

      for(int frame = 0; frame < this.frameCount; frame++) {
         this.totalDuration += this.frameDurations[frame];
      }

      this.setLooping(looping);
      // Playback always restarts forward from frame 0, even if reverse was called before.
      this.setDirection(1);
      this.setTransform(transform);
   }

   public void setTransform(int transform) {
      this.refresh();
      this.transform = transform;
   }

   /** Advances the animation by the given time; returns true when a non-looping animation reaches its end. */
   public boolean advance(int delta) {
      if (this.sequence == -1) {
         return false;
      } else {
         this.refresh();
         if (!this.isFinished() && delta != 0) {
            // Example with durations {100, 50}: from 0, advance(120) passes 100, moves to frame 1
            // with the span 100..150, and stops there with the cursor at 120.
            this.segmentPos += this.direction * delta;
            // The loop can cross several frames in one call, and the leftover time stays in
            // segmentPos.
            while (this.direction > 0 && this.segmentPos >= this.segmentEnd || this.direction < 0 && this.segmentPos <= this.segmentEnd) {
               if (this.frameIndex == (this.direction > 0 ? this.frameCount - 1 : 0)) {
                  if (!this.looping) {
                     // Clamping the cursor to the end makes it equal to segmentEnd on the last
                     // frame, which is what isFinished checks, so later calls return false at
                     // once.
                     this.segmentPos = this.direction > 0 ? this.totalDuration : 0;
                     return true;
                  }

                  // Looping example: at cursor 160 with a total of 150, this leaves 10, and
                  // resetSegment sends playback back to frame 0 with the span 0..100.
                  this.segmentPos -= this.direction * this.totalDuration;
                  this.resetSegment(this.direction);
               } else {
                  this.frameIndex += this.direction;
                  this.segmentStart = this.segmentEnd;
                  this.segmentEnd += this.direction * this.frameDurations[this.frameIndex];
               }
            }

            return false;
         } else {
            return false;
         }
      }
   }

   public void draw() {
      if (this.sequence != -1) {
         this.processElements(0);
      }
   }

   public void drawAt(int offsetX, int offsetY) {
      if (this.sequence != -1) {
         // The offset is applied only for this draw and then undone, so the stored position does
         // not change.
         this.x += offsetX;
         this.y += offsetY;
         this.draw();
         this.x -= offsetX;
         this.y -= offsetY;
      }
   }

   public void measureBounds() {
      if (this.sequence != -1) {
         this.refresh();
         // The extreme start values let the first element overwrite every entry; if the frame has
         // no elements, they stay as they are.
         bounds[0] = Integer.MAX_VALUE;
         bounds[1] = Integer.MAX_VALUE;
         bounds[2] = Integer.MIN_VALUE;
         bounds[3] = Integer.MIN_VALUE;
         this.processElements(2);
         bounds[4] = bounds[2] - bounds[0];
         bounds[5] = bounds[3] - bounds[1];
      }
   }

   public int findHit(int left, int top, int width, int height) {
      return this.findHitFiltered(left, top, width, height, -1);
   }

   public int findHitFiltered(int left, int top, int width, int height, int flags) {
      if (this.sequence == -1) {
         return -1;
      } else {
         this.refresh();
         hitQuery[0] = left;
         hitQuery[1] = top;
         hitQuery[2] = width;
         hitQuery[3] = height;
         hitQuery[4] = flags;
         hitQuery[5] = -1;
         // Each overlapping element overwrites index 5, and element 0 is visited last, so the
         // lowest-index match wins.
         this.processElements(1);
         return hitQuery[5];
      }
   }

   public void setLooping(boolean looping) {
      this.looping = looping;
   }

   public void reset() {
      this.refresh();
      this.setDirection(this.direction);
   }

   public void reverse() {
      this.refresh();
      // setDirection already restarts at the far end for the new direction.
      this.setDirection(-1 * this.direction);
   }

   /**
    * Reverses in place: frameIndex and the cursor are kept, and the swapped span makes playback
    * run back through the current frame instead of jumping to the far end.
    */
   public void swapSegments() {
      this.refresh();
      int start = this.segmentStart;
      this.segmentStart = this.segmentEnd;
      this.segmentEnd = start;
      this.direction = -this.direction;
   }

   public void seekFrame(int frame) {
      this.refresh();
      this.setDirection(this.direction);
      // Example: going forward, frame 2 sums durations[0] and durations[1]; going backward with 4
      // frames, frame 1 sums durations[3] and durations[2].
      int firstFrame = this.direction > 0 ? 0 : this.frameCount - 1;
      int elapsed = 0;

      for(int step = 0; step < this.direction * (frame - firstFrame); step++) {
         elapsed += this.frameDurations[this.direction * (step - firstFrame)];
      }

      // Because advance moves on once the cursor reaches segmentEnd, the summed time lands exactly
      // at the start of the target frame; an elapsed time of 0 leaves it on the first frame.
      this.advance(elapsed);
   }

   public boolean isFinished() {
      this.refresh();
      // True only for non-looping playback whose cursor sits at the end of the final frame in the
      // playing direction.
      return !this.looping && this.frameIndex == (this.direction > 0 ? this.frameCount - 1 : 0) && this.segmentPos == this.segmentEnd;
   }

   public int getFrameCount() {
      this.refresh();
      return this.frameCount;
   }

   public void setScale(int scalePercent) {
      // findClosestSize returns -1 when it has no match, and then the requested percentage is
      // kept.
      this.scalePercent = SpriteDataLoader.findClosestSize(this.groupId, this.subId, scalePercent);
      if (this.scalePercent == -1) {
         this.scalePercent = scalePercent;
      }

      this.scaled = this.scalePercent != 100;
   }

   private void refresh() {
   }

   // mode 0 draws, 1 hit-tests against hitQuery, 3 finds the first collision rectangle, any other value accumulates bounds
   private void processElements(int mode) {
      SpriteDataLoader.reserveRange(this.groupId, this.subId);
      // The frame entry selects the layer whose elements are processed.
      short frame = SpriteDataLoader.animationFrames[this.groupId][this.sequence][this.frameIndex];

      for(int pass = 0; pass >= 0; --pass) {
         short layer = frame;
         int originX = 0;
         int originY = 0;

         // Elements run from last to first, so when drawing, element 0 is painted last.
         for(int element = SpriteDataLoader.layerSizes[this.groupId][layer] - 1; element >= 0; --element) {
            short point = SpriteDataLoader.layerPoints[this.groupId][layer][element];
            // Each element becomes a single part: the point as the sprite, with no extra offset.
            fillShortTriple(scratchOffset[0], point, (short)0, (short)0);
            short[][] parts = scratchOffset;

            for(int part = 0; part < parts.length; ++part) {
               short sprite = parts[part][0];
               int offset = SpriteDataLoader.layerData[this.groupId][layer][element];
               // The packed offset holds signed X in the high 16 bits and signed Y in the low 16
               // bits.
               int drawX = originX + (short)(offset >> 16) + parts[part][1];
               int drawY = originY + (short)(offset & '\uffff') + parts[part][2];
               int size = SpriteDataLoader.getSpriteSize(sprite);
               // The size packs the width in the high 16 bits and the height in the low 16 bits,
               // both unsigned.
               int width = size >>> 16;
               int height = size & '\uffff';
               // transform bits: 2 mirrors horizontally, 1 mirrors vertically, 4 swaps the axes
               if ((this.transform & 2) != 0) {
                  // Mirroring about the origin keeps the rectangle's extent: drawX 5 with width 10
                  // covers 5..15 and becomes -15, covering -15..-5.
                  drawX = -(drawX + width);
               }

               if ((this.transform & 1) != 0) {
                  drawY = -(drawY + height);
               }

               if ((this.transform & 4) != 0) {
                  int swapX = drawX;
                  drawX = drawY;
                  drawY = swapX;
                  int swapWidth = width;
                  width = height;
                  height = swapWidth;
               }

               if (this.scaled) {
                  // Integer division truncates, so 7 at 150 percent becomes 10.
                  drawX = this.scalePercent * drawX / 100;
                  drawY = this.scalePercent * drawY / 100;
                  width = this.scalePercent * width / 100;
                  height = this.scalePercent * height / 100;
               }

               int screenX = drawX + this.x;
               int screenY = drawY + this.y;
               if (mode == 0) {
                  if (SpriteDataLoader.isImageSprite(sprite)) {
                     // The sprite's own type is combined with the player's transform before the
                     // image is drawn.
                     int spriteTransform = BitMixer.mixBits(this.transform, SpriteDataLoader.getSpriteType(sprite));
                     if (this.scalePercent == 100) {
                        SpriteDataLoader.getSpriteImage(sprite, false).drawAnchored(screenX, screenY, spriteTransform);
                     } else {
                        SpriteDataLoader.getSpriteImage(sprite, false).drawScaled(screenX, screenY, spriteTransform, this.scalePercent);
                     }
                  } else {
                     int color = SpriteDataLoader.rectValues[sprite - 881];
                     // An entry of -1 fills nothing.
                     if (color != -1) {
                        GraphicsHelper.setColor(color);
                        GraphicsHelper.fillRect(screenX, screenY, width, height);
                     }
                  }
               } else if (mode == 1) {
                  if (!this.collidableOnly || SpriteDataLoader.isBlankRect(sprite)) {
                     int queryX = hitQuery[0];
                     int queryY = hitQuery[1];
                     int queryWidth = hitQuery[2];
                     int queryHeight = hitQuery[3];
                     // The test is strict, so rectangles that only touch at an edge do not count
                     // as a hit.
                     if (queryX + queryWidth > screenX && queryX < screenX + width && queryY + queryHeight > screenY && queryY < screenY + height && (hitQuery[4] == -1 || hitQuery[4] == SpriteDataLoader.getSpriteFlags(sprite))) {
                        hitQuery[5] = sprite;
                     }
                  }
               } else if (mode == 3) {
                  if (SpriteDataLoader.isBlankRect(sprite) && (hitResult[4] == -1 || hitResult[4] == SpriteDataLoader.getSpriteFlags(sprite))) {
                     hitResult[0] = screenX;
                     hitResult[1] = screenY;
                     hitResult[2] = width;
                     hitResult[3] = height;
                     hitResult[5] = sprite;
                     // Returning ends all processing at the first qualifying rectangle.
                     return;
                  }
               } else {
                  // Grows the running box to contain this element; right and bottom edges are
                  // taken as screen coordinate plus size.
                  bounds[0] = screenX < bounds[0] ? screenX : bounds[0];
                  bounds[2] = screenX + width < bounds[2] ? bounds[2] : screenX + width;
                  bounds[1] = screenY < bounds[1] ? screenY : bounds[1];
                  bounds[3] = screenY + height < bounds[3] ? bounds[3] : screenY + height;
               }
            }
         }
      }

   }

   private void setDirection(int direction) {
      this.resetSegment(direction);
      // The cursor begins at the span start: 0 going forward, totalDuration going backward.
      this.segmentPos = this.segmentStart;
      this.direction = direction;
   }

   private void resetSegment(int direction) {
      if (direction == 1) {
         this.frameIndex = 0;
         this.segmentStart = 0;
         this.segmentEnd = this.frameDurations[0];
      } else {
         this.frameIndex = this.frameCount - 1;
         this.segmentStart = this.totalDuration;
         // Going backward, the last frame spans from totalDuration down to totalDuration minus its
         // own duration.
         this.segmentEnd = this.totalDuration - this.frameDurations[this.frameCount - 1];
      }

   }

   private static void fillShortTriple(short[] target, short first, short second, short third) {
      target[0] = first;
      target[1] = second;
      target[2] = third;
   }
}
