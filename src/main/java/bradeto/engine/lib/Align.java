/*
 * Holds three integer codes, 0, 1 and 2, that choose left, right or centre alignment against a
 * source coordinate.
 */
package bradeto.engine.lib;

//=============================================================================
// Align
//-----------------------------------------------------------------------------
// 원본 좌표를 기준으로 맞춤할 방식
//=============================================================================
public class Align
{
	public static final int LEFT   = 0;
	public static final int RIGHT  = 1;
	public static final int CENTER = 2;
}
