/*
 * Holds the names of one sprite's assets: a resource id with a sprite name, or a PNG name with a
 * sprite name. Unused fields stay at -1 or "".
 */
package bradeto.engine.lib.support;

public class SpriteData {

	private int m_nResId;
	private String m_strSprName;

	private String m_strPngName;

	public SpriteData(int resId, String spr_name)
	{
		m_nResId = resId;
		m_strSprName = spr_name;
		m_strPngName = "";
	}

	public SpriteData(String png_name, String spr_name)
	{
		m_nResId = -1;
		m_strPngName = png_name;
		m_strSprName = spr_name;
	}

	/**
	 * Builds both names from one base name, e.g. "logo" gives "logo.png" and "logo.spr".
	 */
	public SpriteData(String name)
	{
		m_nResId = -1;
		m_strPngName = name + ".png";
		m_strSprName = name + ".spr";
	}

	public int getResId() { return m_nResId; }

	public String getPngName() { return m_strPngName; }
	public String getSprite() { return m_strSprName; }
}
