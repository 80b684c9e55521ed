/*
 * Fixed pair of a byte offset into the .bin and the length of one stored entry.
 */
package bradeto.engine.lib.support;

public class ImageDBInfo {
	private int m_nLocation;
	private int m_nSize;
	
	public ImageDBInfo(int nLocation, int nSize) {
		m_nLocation = nLocation;
		m_nSize = nSize;
	}
	
	public int getLocation() { return m_nLocation; }
	public int getSize() { return m_nSize; }
}
