// Replacement for the BlackBerry zlib stream (not served by any registry): hands on to the
// JDK's inflater, which reads the same zlib format. java.util.zip is not part of CLDC 1.1, so
// this runs under MicroEmulator on Java SE, not on a real handset.
package net.rim.device.api.compress;

import java.io.InputStream;
import java.util.zip.InflaterInputStream;

public class ZLibInputStream extends InflaterInputStream {
	public ZLibInputStream(InputStream in) {
		super(in);
	}
}
