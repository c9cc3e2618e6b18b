/**
 * This class is responsible for (resource files) patches support
 */
public class ResourceLoader2
{
	public static byte[] applyPatch(byte[] data, byte[] patch)
	{
		// Without a patch the data is returned unchanged.
		if (patch == null) return data;
		return ByteMerger.mergeBytes(data, patch);
	}

	public static byte[] loadResource(int index)
	{
		byte[] data = null;
		// references with a patch entry are loaded and patched, everything else is loaded directly
		final int PATCH_MASK = 0x1f000000;
		// Only references whose masked bits equal the patch tag go through the patch path.
		if ((index & PATCH_MASK) == 0x06000000)
		{
			int firstIndex = index & 0x7fff;
			if ((index & 0xff0000) == 0) // if not a subpatch
				data = loadPatched(ResourceLoader.indexTable[firstIndex], ResourceLoader.indexTable[firstIndex + 2]);
			else data = ResourceLoader.loadBytes(index);
		}
		else data = ResourceLoader.loadBytes(index);
		
		return data;
	}
	
	/**
	 * Loads a file and applies a patch
	 *
	 */
	public static byte[] loadPatched(int fileRef, int subPatchRef)
	{
		return applyPatch(loadResource(fileRef), ResourceLoader.loadBytes(subPatchRef));
	}
}
