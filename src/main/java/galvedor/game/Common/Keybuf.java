/*
 * Holds one point as public float x and y coordinates plus a status flag, all set by the
 * constructor.
 */
package galvedor.game.Common;

public class Keybuf
{
	public float	x;				// X座標
	public float	y;				// Y座標
	public boolean	status;			// キーのステータス
	//--------------------------------------------------
	//	コンストラクタ
	//--------------------------------------------------
	public Keybuf(float _x, float _y, boolean _status)
	{
		x = _x;
		y = _y;
		status = _status;
	}
}
