/*
 * Describes one sprite group for createImageDB: a name pattern for its .spr and .ani files, a
 * format for its image files, and how many numbered files it has.
 */
package bradeto.engine.lib.support;

public class ImageInfo {
	protected static final String DEBUG_TAG = "*** ImageInfo ***";
	protected static boolean m_bFlagLog = false;
	
	private String m_strSprite;
	private String m_strFileFormat;
	private int m_nFileCount;
	
	/**
	 * Defaults to a single file, numbered 1.
	 */
	public ImageInfo(String sprite, String filename) {
		this(sprite, filename, 1);
	}
	public ImageInfo(String sprite, String filename, int fileCount) {
		m_strSprite = sprite;
		m_strFileFormat = filename;
		m_nFileCount = fileCount;
	}
	
	public String getSpriteName() { return m_strSprite; }
	public String getFilenameFormat() { return m_strFileFormat; }
	public int getFileCount() { return m_nFileCount; }
}
