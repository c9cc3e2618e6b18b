/*
 * Loads sprite tables in three stages. init reads the shared header once: pack sizes, per-sprite
 * image ids, types and flags, and rectangle sprites. loadArchetype reads an archetype's layers,
 * animations and per-character sprite bitsets on first use, and loadCharacter then loads the
 * images those bitsets name. Sprite ids below 881 are image sprites indexed directly, and ids from
 * 881 up are rectangle sprites indexed from 881. Table sizes are fixed in the code rather than
 * read from the stream, so the data must match them, and init must run first because every table
 * starts null.
 */
import java.io.DataInputStream;

public class SpriteDataLoader {
	/**
	 * Number of images in each resource pack; getResourceId walks it to find an image's pack.
	 */
	static short[] packCounts;
	/**
	 * Sprites indexed by image id; several sprite ids can share one entry.
	 */
	static Sprite[] images;
	static byte[] spriteTypes;
	static byte[] spriteFlags;
	static short[] spriteImageIds;
	static int[] rectValues;
	static short[] rectWidths;
	static short[] rectHeights;
	static byte[] rectFlags;
	/**
	 * Non-null only once init has read the header, which is what isInitialized checks.
	 */
	static boolean[] archetypeLoaded;
	static short[] layerCounts;
	static byte[][] layerSizes;
	static short[][][] layerPoints;
	static int[][][] layerData;
	static short[] animationCounts;
	static short[][] animationFrameCounts;
	static short[][][] animationFrames;
	static int[][][] animationDurations;
	static byte[] characterCounts;
	static boolean[][] characterLoaded;
	static byte[][][] characterData;
	/**
	 * Per character, its size list sorted largest first, or null when it was loaded without sizes.
	 */
	static int[][][] characterSizes;

	public static boolean isInitialized() {
		return archetypeLoaded != null;
	}

	public static void init() {
		if (isInitialized()) {
			return;
		}
		try {
			logMessage("init() begin");
			logStep("init() acquiring data input stream");
			DataInputStream stream = ResourceLoader
					.openStream(50332322);
			ResourceLoader.selectResource(50332322);
			logStep("init() reading pack info");
			short packCount = 10;
			logStep("init() packCount == " + packCount);
			packCounts = new short[packCount];
			// Read order must match the resource. It is 10 pack shorts, then for each image sprite
			// a short id, a type byte and a flag byte. Then for each rectangle comes an int value,
			// width and height shorts and a flag byte.
			for (int i = 0; i < packCount; i++) {
				packCounts[i] = stream.readShort();
			}
			logStep("init() reading spriteimage info");
			int imageCount = 308;
			logStep("init() imageCount == " + imageCount);
			images = new Sprite[imageCount];
			logStep("init() reading imagesprites");
			int count = 881;
			logStep("init() imagespriteCount == " + count);
			spriteImageIds = new short[count];
			spriteTypes = new byte[count];
			spriteFlags = new byte[count];
			for (int k = 0; k < count; k++) {
				spriteImageIds[k] = stream.readShort();
				spriteTypes[k] = stream.readByte();
				spriteFlags[k] = stream.readByte();
			}
			logStep("init() reading rectsprites");
			int rectCount = 16;
			logStep("init() rectspriteCount == " + rectCount);
			rectValues = new int[rectCount];
			rectWidths = new short[rectCount];
			rectHeights = new short[rectCount];
			rectFlags = new byte[rectCount];
			for (int i = 0; i < rectCount; i++) {
				rectValues[i] = stream.readInt();
				rectWidths[i] = stream.readShort();
				rectHeights[i] = stream.readShort();
				rectFlags[i] = stream.readByte();
			}
			logStep("init() spriteCount == " + (count + rectCount));
			logStep("init() loading archetypes shell");
			int archetypeCount = 26;
			logStep("init() archetypeCount == " + archetypeCount);
			// Assigned only after the header is read, so a failure before this leaves
			// isInitialized false and the next init call starts over.
			archetypeLoaded = new boolean[archetypeCount];
			characterSizes = new int[archetypeCount][][];
			layerCounts = new short[archetypeCount];
			layerSizes = new byte[archetypeCount][];
			layerPoints = new short[archetypeCount][][];
			layerData = new int[archetypeCount][][];
			animationCounts = new short[archetypeCount];
			animationFrameCounts = new short[archetypeCount][];
			animationFrames = new short[archetypeCount][][];
			animationDurations = new int[archetypeCount][][];
			characterCounts = new byte[archetypeCount];
			characterLoaded = new boolean[archetypeCount][];
			characterData = new byte[archetypeCount][][];
			logStep("init() closing data input stream");
			stream.close();
			logReturn("init() return");
		} catch (Exception e) {
			// logError has an empty body, so a failed load leaves tables partly filled and gives
			// the caller no sign of it.
			logError(e, "in SG_Home.init()");
		}
	}

	private static void logMessage(String message) {
	}

	private static void logStep(String message) {
	}

	private static void logIndexed(String message, int archetype, int character) {
	}

	private static void logIndexValue(String message, int value) {
	}

	private static void logNamed(String message, int value, String name) {
	}

	private static void logReturn(String message) {
	}

	private static void logError(Exception exception, String message) {
	}

	public static void loadCharacterSet(int archetype, int character) {
		loadArchetypeCharacter(archetype, character, null);
	}

	/**
	 * Sizes are copied because storeCharacterSizes sorts the array in place and may keep it.
	 */
	public static void loadArchetypeCharacter(int archetype, int character,
			int[] sizes) {
		reserveResources();
		logMessage("loadArchetypeCharacter() begin");
		logIndexed("loadArchetypeCharacter() loading (if necessary) archetype,character", archetype, character);
		int[] sizesCopy = null;
		if (sizes != null) {
			sizesCopy = new int[sizes.length];
			for (int i = 0; i < sizes.length; i++) {
				sizesCopy[i] = sizes[i];
			}
		}
		// The archetype loads first because it allocates the characterLoaded and characterData
		// rows that loadCharacter indexes.
		loadArchetype(archetype);
		loadCharacter(archetype, character, sizesCopy);
		logReturn("loadArchetypeCharacter() return");
	}

	static void reserveResources() {
	}

	public static int getSpriteFlags(int spriteId) {
		ensureLoaded();
		if (isImageSprite(spriteId)) {
			return spriteFlags[spriteId];
		}
		return rectFlags[spriteId - 881];
	}

	static int getSpriteSize(int spriteId) {
		int width;
		int height;
		if (isImageSprite(spriteId)) {
			Sprite sprite = getSpriteImage(spriteId, false);
			if ((getSpriteType(spriteId) & 4) == 0) {
				width = sprite.getWidth();
				height = sprite.getHeight();
			} else {
				width = sprite.getHeight();
				height = sprite.getWidth();
			}
		} else {
			int rectIndex = spriteId - 881;
			width = rectWidths[rectIndex];
			height = rectHeights[rectIndex];
		}
		// Width goes in the high 16 bits and height in the low 16; type bit 4 swaps them for image
		// sprites. For example, 40 by 24 returns (40 << 16) | 24 = 2621464.
		return width << 16 | height;
	}

	static boolean isImageSprite(int spriteId) {
		return spriteId < 881;
	}

	static boolean isRectSprite(int spriteId) {
		return spriteId >= 881;
	}

	static boolean isBlankRect(int spriteId) {
		// A rectangle whose stored value is -1 counts as blank.
		return isRectSprite(spriteId) && rectValues[spriteId - 881] == -1;
	}

	static void reserveRange(int start, int end) {
	}

	private static void loadArchetype(int archetype) {
		try {
			if (!archetypeLoaded[archetype]) {
				// The archetype is marked loaded before reading, so a read that fails midway is
				// not retried and leaves its tables partly set.
				archetypeLoaded[archetype] = true;
				logStep("loadArchetype() acquiring data input stream");
				DataInputStream stream = ResourceLoader
						.openStream(50332323 + archetype);
				ResourceLoader.selectResource(50332323 + archetype);
				logNamed("loadArchetype() loading archetype", archetype, "");
				logStep("loadArchetype() reading layers");
				short layerCount = stream.readShort();
				layerCounts[archetype] = layerCount;
				layerSizes[archetype] = new byte[layerCount];
				layerPoints[archetype] = new short[layerCount][];
				layerData[archetype] = new int[layerCount][];
				for (int layerIndex = 0; layerIndex < layerCount; layerIndex++) {
					byte layerSize = stream.readByte();
					layerSizes[archetype][layerIndex] = layerSize;
					layerPoints[archetype][layerIndex] = new short[layerSize];
					layerData[archetype][layerIndex] = new int[layerSize];
					for (int pointIndex = 0; pointIndex < layerSize; pointIndex++) {
						// Each point is one short, then two shorts joined into one int. The first
						// short keeps its sign in the high half and the second is masked into the
						// low half, so 2 and 3 give 131075.
						layerPoints[archetype][layerIndex][pointIndex] = stream
								.readShort();
						layerData[archetype][layerIndex][pointIndex] = stream
								.readShort() << 16
								| (65535 & stream.readShort());
					}
				}
				logStep("loadArchetype() reading animations");
				short animationCount = stream.readShort();
				animationCounts[archetype] = animationCount;
				animationFrameCounts[archetype] = new short[animationCount];
				animationFrames[archetype] = new short[animationCount][];
				animationDurations[archetype] = new int[animationCount][];
				for (int animIndex = 0; animIndex < animationCount; animIndex++) {
					byte animFrames = stream.readByte();
					animationFrameCounts[archetype][animIndex] = animFrames;
					animationFrames[archetype][animIndex] = new short[animFrames];
					animationDurations[archetype][animIndex] = new int[animFrames];
					for (int frameIndex = 0; frameIndex < animFrames; frameIndex++) {
						animationFrames[archetype][animIndex][frameIndex] = stream
								.readShort();
						// Stored durations are ten times the value in the file.
						animationDurations[archetype][animIndex][frameIndex] = 10 * stream
								.readShort();
					}
				}
				logStep("loadArchetype() reading characters");
				byte characterCount = stream.readByte();
				characterSizes[archetype] = new int[characterCount][];
				characterCounts[archetype] = characterCount;
				characterLoaded[archetype] = new boolean[characterCount];
				characterData[archetype] = new byte[characterCount][];
				for (int characterIndex = 0; characterIndex < characterCount; characterIndex++) {
					// Each character is a bitset over sprite ids that names the sprites it uses.
					characterData[archetype][characterIndex] = ByteBitSet
							.readBitSet(stream);
				}
				logStep("loadArchetype() closing data input stream");
				stream.close();
			} else {
				logIndexValue("loadArchetype() no need to load - already loaded is archetype", archetype);
			}
		} catch (Exception e) {
			logError(e, "in SG_Home.loadArchetype()");
		}
	}

	static void ensureLoaded() {
	}

	private static void loadCharacter(int archetype, int character, int[] sizes) {
		if (!characterLoaded[archetype][character]) {
			logNamed("loadCharacter() loading character", character, "");
			characterLoaded[archetype][character] = true;
			storeCharacterSizes(archetype, character, sizes);
			// Marks, among the 308 image ids, those that pass 0 defers to one batch request.
			byte[] bits = ByteBitSet.newBitSet(308);
			int[] imageIds = null;
			// Pass 0 loads what it can at once and defers unloaded empty images when no sizes were
			// given. The batch request runs between the passes, and pass 1 loads whatever is still
			// unloaded from its bytes. After pass 1, the list built after pass 0 goes to
			// ResourceLoader.preload.
			for (int pass = 0; pass < 2; pass++) {
				for (int spriteId = 0; spriteId < 881; spriteId++) {
					if (ByteBitSet.getBit(characterData[archetype][character], spriteId)) {
						int imageId = getImageId(spriteId);
						Sprite sprite = getSpriteImage(spriteId, true);
						byte type = getSpriteType(spriteId);
						// Sprites are shared by image id, so one already loaded for this type
						// through another sprite id is skipped.
						if (!sprite.isLoaded(type)) {
							if (pass == 0) {
								if (sprite.isEmpty(type) && sizes == null) {
									ByteBitSet.setBit(bits, imageId, true);
								} else {
									// With sizes, the image is loaded at each scale from its bytes
									// right away.
									if (sizes != null) {
										System.currentTimeMillis();
										sprite.loadScales(sizes, true,
												ResourceLoader
														.loadBytes(getResourceId(imageId)),
												type);
									} else {
										sprite.loadImage(null, type);
									}
								}
							} else {
								sprite.loadImage(ResourceLoader
										.loadBytes(getResourceId(imageId)), type);
							}
						}
					}
				}
				if (pass == 0) {
					// Turns the marked image ids into resource ids for the batch request.
					imageIds = new int[ByteBitSet.getBitCount(bits)];
					int index = 0;
					for (int imageId = 0; imageId < 308; imageId++) {
						if (ByteBitSet.getBit(bits, imageId)) {
							imageIds[index++] = getResourceId(imageId);
						}
					}
					logIndexValue("loadCharacter() loading this number of images from ResMgr", imageIds.length);
					ResourceLoader.loadAll(imageIds);
				} else {
					logIndexValue("loadCharacter() freeing this number of images from ResMgr", imageIds.length);
					ResourceLoader.preload(imageIds);
				}
			}
		} else {
			logIndexValue("loadCharacter() no need to load - already loaded is character", character);
		}
	}

	static void setSpriteImage(int spriteId, Sprite sprite) {
		images[spriteImageIds[spriteId]] = sprite;
	}

	/**
	 * With create true, a Sprite is made and stored on first request; with create false, the
	 * result can be null.
	 */
	static Sprite getSpriteImage(int spriteId, boolean create) {
		Sprite sprite = images[spriteImageIds[spriteId]];
		if (create && sprite == null) {
			sprite = new Sprite();
			setSpriteImage(spriteId, sprite);
		}
		return sprite;
	}

	static int getImageId(int spriteId) {
		return spriteImageIds[spriteId];
	}

	static byte getSpriteType(int spriteId) {
		return spriteTypes[spriteId];
	}

	static int getResourceId(int imageId) {
		int pack = 0;
		int remaining = imageId;
		// Finds the pack holding the image, then adds 65536 per pack to the full image id, not the
		// offset within the pack. With 100 images in pack 0, image 130 falls in pack 1. An id at
		// or beyond the total of all packs runs past the end of the array.
		for (; remaining >= packCounts[pack]; pack++) {
			remaining -= packCounts[pack];
		}
		return 571081405 + pack * 65536 + imageId;
	}

	static void storeCharacterSizes(int archetype, int character, int[] sizes) {
		if (sizes == null) {
			return;
		}
		// Sorted in place. The first list stored for a character is kept, and later lists for it
		// are sorted but not stored.
		sortDescending(sizes);
		if (characterSizes[archetype][character] == null) {
			characterSizes[archetype][character] = sizes;
		}
	}

	/**
	 * Bubble sort, largest first: {29, 66, 44} becomes {66, 44, 29}.
	 */
	static void sortDescending(int[] values) {
		int length = values.length;
		while (length > 0) {
			length--;
			for (int index = 0; index < length; index++) {
				if (values[index] < values[index + 1]) {
					int swap = values[index + 1];
					values[index + 1] = values[index];
					values[index] = swap;
				}
			}
		}
	}

	/**
	 * Finds the first size below target and returns whichever of it and the size before it (100
	 * before the first) is nearer, taking the larger on a tie. With {66, 44, 29}: target 50 gives
	 * 44, target 80 weighs 100 against 66 and gives 66, and target 10 finds none below it and
	 * gives the smallest, 29. A character with no sizes gives -1.
	 */
	static int findClosestSize(int archetype, int character, int target) {
		int closest = -1;
		if (characterSizes[archetype][character] != null) {
			int index = 0;
			while (index < characterSizes[archetype][character].length) {
				if (target <= characterSizes[archetype][character][index]) {
					index++;
					continue;
				}
				int lower = index == 0 ? 100
						: characterSizes[archetype][character][index - 1];
				int upper = characterSizes[archetype][character][index];
				if (lower - target > target - upper) {
					closest = upper;
				} else {
					closest = lower;
				}
				break;
			}
			if (closest == -1) {
				closest = characterSizes[archetype][character][characterSizes
						[archetype][character].length - 1];
			}
			return closest;
		}
		return closest;
	}
}
