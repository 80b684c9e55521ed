/*
 * Holds the state of one sprite-based game entity: position, animation frame, jump physics, a
 * collision rectangle, zoom, timers and a target reference. Init resets every field, and SetObject
 * runs Init before applying its arguments. PutSprite turns the sprite pattern's per-frame tables,
 * the flip flag and the zoom offsets into the inclusive rectangle x1..y2. CheckPos, GetXsize and
 * GetYsize read that rectangle, so PutSprite or a zoom call must run before them. JumpProc moves y
 * against tile attributes from info.TileData, while CopyTo and CopyFrom copy every field but share
 * the pattern and target references.
 */
package bradeto.engine.lib;

/**
 * Game Object handle info and rendering events.
 */

public class GameObject {

    //common info
    public int type = 0;
    /**
     * Sprite whose tables (Start, Count, Num, Sx, Sy) drive the frame methods; AddFrame, EndFrame
     * and the zoom methods read it without a null check, so they need a pattern set first.
     */
    public Sprite pattern;

    public float x = 0;
    public float y = 0;
    /**
     * ox/oy keep the position passed to SetObject; in this class only Init and CopyFrom change
     * them afterwards.
     */
    public float ox = 0;
    public float oy = 0;
    /**
     * zx/zy are half the extra width and height that scaling adds, set by Zoom/SetZoom; PutSprite
     * widens the rectangle by zx and zy on each side.
     */
    public float zx = 0;
    public float zy = 0;
    /**
     * Scale factors; Zoom and SetZoom clamp them to zero or more.
     */
    public float scalex = 1.0f;
    public float scaley = 1.0f;

    public int motion = 0;
    /**
     * Float so fractional steps such as 0.25 per tick build up; PutSprite truncates it to an int
     * index.
     */
    public float frame = 0;
    /**
     * Image index resolved by PutSprite through pattern.Num.
     */
    public int frmnum = 0;
    public int state = 0; //object state

    public float layer = 0;

    public float subfr = 0; //sub frame
    /**
     * Zero means standing; JumpProc sets 1 when the object walks off ground and resets it to 0 on
     * landing.
     */
    public char jump = 0; //jump state
    /**
     * Vertical speed in hundredths of a pixel; JumpProc subtracts power/100 from y, so positive
     * power moves the object up.
     */
    public float power = 0; //jump power

    public float horizon = 0; //horizone speed
    public float vertical = 0; //vertical speed
    public float angle = 0; //object angle

    public float speed = 0; //character speed
    public int attack = 0; //attack mode
    public int move = 0; //current movement direction
    public int delay = 0; //moving delay
    public int damage = 0; //attack info...

    public int crash = 0; //collision data
    /**
     * Inclusive rectangle of the drawn frame, rewritten by each successful PutSprite.
     */
    public int x1 = 0; //collision rect
    public int y1 = 0;
    public int x2 = 0;
    public int y2 = 0;
    public int mx1 = 0; //move type collision rect
    public int my1 = 0;
    public int mx2 = 0;
    public int my2 = 0;
    /**
     * Changed only by SetClip, Init and the copy methods in this class.
     */
    public int cx1 = 0; //collision clipping area
    public int cy1 = 0;
    public int cx2 = 0;
    public int cy2 = 0;

    public float rx = 0; //rotate center
    public float ry = 0; //rotate center
    /**
     * Heading in degrees used by CrashAngle.
     */
    public int direct = 0; //move direction
    public int current = 0; //other info...

    public int effect = 0;
    public float trans = 1.0f;
    public boolean scroll = true;
    public boolean flip = false;
    public boolean show = true;
    public boolean dead = false;
    public boolean fade = true;

    public float energy = 100.0f;
    public int count = 0;

    //for timer operations
    public long timer = System.currentTimeMillis();
    /**
     * Starts a few moments apart from timer here, but Init sets it to exactly the same reading;
     * ResetTimer changes only timer.
     */
    public long atimer = System.currentTimeMillis();

    //for target operations
    public GameObject target = null;

    /**
     * Init repeats the field initializers, so the object starts in its default state.
     */
    public GameObject() {
        //Init variables
        Init();
    }

    public GameObject(Sprite s_pat, float s_x, float s_y, int s_motion, int s_frame) {
        SetObject(s_pat, 0, 0.0f, s_x, s_y, s_motion, s_frame);
    }

    /**
     * Only constructor that takes a type and a layer; the others pass 0 for both.
     */
    public GameObject(Sprite s_pat, int s_type, float s_layer, float s_x, float s_y, int s_motion, int s_frame) {
        SetObject(s_pat, s_type, s_layer, s_x, s_y, s_motion, s_frame);
    }

    /**
     * Position starts at 0,0.
     */
    public GameObject(Sprite s_pat, int s_motion, int s_frame) {
        SetObject(s_pat, 0, 0.0f, 0, 0, s_motion, s_frame);
    }

    /**
     * Shorthand with type 0 and layer 0.
     */
    public void SetObject(Sprite s_pat, float s_x, float s_y, int s_motion, int s_frame) {
        SetObject(s_pat, 0, 0.0f, s_x, s_y, s_motion, s_frame);
    }

    //GameObject info init...
    public void SetObject(Sprite s_pat, int s_type, float s_layer, float s_x, float s_y, int s_motion, int s_frame) {
        //Init variables
        Init();

        // These assignments must follow Init, which would otherwise wipe them.
        pattern = s_pat;

        type = s_type;
        layer = s_layer;
        motion = s_motion;
        frame = s_frame;
        x = s_x;
        ox = s_x;
        y = s_y;
        oy = s_y;
    }

    //set value to default value
    public void Init() {
        // Values match the field initializers, so after Init the object equals a freshly built one
        // except for its timestamps.
        type = 0;
        pattern = null;
        target = null;

        state = 0;

        layer = 0.0f;

        x = 0;
        y = 0;
        ox = 0;
        oy = 0;
        zx = 0;
        zy = 0;
        scalex = 1.0f;
        scaley = 1.0f;

        motion = 0;
        frame = 0;
        frmnum = 0;

        subfr = 0;
        power = 0;
        jump = 0;
        horizon = 0;
        vertical = 0;
        angle = 0;
        speed = 0;
        attack = 0;
        move = 0;
        delay = 0;
        damage = 0;

        crash = 0;
        x1 = 0;
        y1 = 0;
        x2 = 0;
        y2 = 0;
        mx1 = 0;
        my1 = 0;
        mx2 = 0;
        my2 = 0;
        cx1 = 0;
        cy1 = 0;
        cx2 = 0;
        cy2 = 0;

        //for rotate
        rx = 0;
        ry = 0;
        direct = 0;
        current = 0;

        effect = 0;
        trans = 1.0f;

        energy = 100.0f;
        count = 0;

        scroll = true;
        flip = false;
        show = true;
        dead = false;
        fade = true;

        // One clock read shared by both timers so they start equal.
        timer = System.currentTimeMillis();
        atimer = timer;
    }

    //member copyto function
    public void CopyTo(GameObject tar) {
        // Every field is copied; pattern and target are references, so both objects end up sharing
        // the same Sprite and target.
        tar.type = type;
        tar.pattern = pattern;

        tar.state = state;

        tar.layer = layer;

        tar.x = x;
        tar.y = y;
        tar.ox = ox;
        tar.oy = oy;
        tar.zx = zx;
        tar.zy = zy;
        tar.scalex = scalex;
        tar.scaley = scaley;

        tar.motion = motion;
        tar.frame = frame;
        tar.frmnum = frmnum;

        tar.subfr = subfr;
        tar.power = power;
        tar.jump = jump;
        tar.horizon = horizon;
        tar.vertical = vertical;
        tar.angle = angle;
        tar.speed = speed;
        tar.attack = attack;
        tar.move = move;
        tar.delay = delay;
        tar.damage = damage;

        tar.crash = crash;
        tar.x1 = x1;
        tar.y1 = y1;
        tar.x2 = x2;
        tar.y2 = y2;
        tar.mx1 = mx1;
        tar.my1 = my1;
        tar.mx2 = mx2;
        tar.my2 = my2;
        tar.cx1 = cx1;
        tar.cy1 = cy1;
        tar.cx2 = cx2;
        tar.cy2 = cy2;

        tar.rx = rx;
        tar.ry = ry;
        tar.direct = direct;
        tar.current = current;

        tar.effect = effect;
        tar.trans = trans;

        tar.scroll = scroll;
        tar.flip = flip;
        tar.show = show;
        tar.dead = dead;
        tar.fade = fade;

        tar.timer = timer;
        tar.atimer = atimer;

        tar.target = target;
        tar.count = count;
        tar.energy = energy;
    }

    //member copyfrom function
    public void CopyFrom(GameObject tar) {
        // Mirror of CopyTo with the same shared references.
        type = tar.type;
        pattern = tar.pattern;

        state = tar.state;

        layer = tar.layer;

        x = tar.x;
        y = tar.y;
        ox = tar.ox;
        oy = tar.oy;
        zx = tar.zx;
        zy = tar.zy;
        scalex = tar.scalex;
        scaley = tar.scaley;

        motion = tar.motion;
        frame = tar.frame;
        frmnum = tar.frmnum;

        subfr = tar.subfr;
        power = tar.power;
        jump = tar.jump;
        horizon = tar.horizon;
        vertical = tar.vertical;
        angle = tar.angle;
        speed = tar.speed;
        attack = tar.attack;
        move = tar.move;
        delay = tar.delay;
        damage = tar.damage;

        crash = tar.crash;
        x1 = tar.x1;
        y1 = tar.y1;
        x2 = tar.x2;
        y2 = tar.y2;
        mx1 = tar.mx1;
        my1 = tar.my1;
        mx2 = tar.mx2;
        my2 = tar.my2;
        cx1 = tar.cx1;
        cy1 = tar.cy1;
        cx2 = tar.cx2;
        cy2 = tar.cy2;

        rx = tar.rx;
        ry = tar.ry;
        direct = tar.direct;
        current = tar.current;

        effect = tar.effect;
        trans = tar.trans;

        scroll = tar.scroll;
        flip = tar.flip;
        show = tar.show;
        dead = tar.dead;
        fade = tar.fade;

        timer = tar.timer;
        atimer = tar.atimer;

        target = tar.target;
        count = tar.count;
        energy = tar.energy;
    }

    //object main timer reset
    public void ResetTimer() {
        timer = System.currentTimeMillis();
    }

    //change and set clip area...
    public void SetClip(int sx1, int sy1, int sx2, int sy2) {
        cx1 = sx1;
        cy1 = sy1;
        cx2 = sx2;
        cy2 = sy2;
    }

    //alter frame
    public void AddFrame(float value) {
        // Clamps at the last frame; with Count 4, frame 3.5 plus 1 gives 4.5, which is set to 3.
        frame += value;
        if (frame >= pattern.Count[motion])
            frame = pattern.Count[motion] - 1;
    }

    //alter frame (loop)
    public void AddFrameLoop(float value) {
        // Wraps to 0 and drops the overshoot; 3.5 plus 1 with Count 4 gives 0, not 0.5.
        frame += value;
        if (frame >= pattern.Count[motion])
            frame = 0;
    }

    //alter frame
    public void SubFrame(float value) {
        // Clamps at the first frame.
        frame -= value;
        if (frame < 0)
            frame = 0;
    }

    //alter frame (loop)
    public void SubFrameLoop(float value) {
        // Wraps to the last frame of the current motion.
        frame -= value;
        if (frame < 0)
            frame = pattern.Count[motion] - 1;
    }

    //check if animation ends
    public boolean EndFrame() {
        //return true is ani end
        return (frame >= pattern.Count[motion] - 1);
    }

    //calc bounding rect of the current frame
    public boolean PutSprite(GameInfo info) {
        //Object structure is null
        if (pattern == null)
            return false;

        //wrong motion param
        if ((motion < 0) || (motion >= pattern.TotalMot))
            return false;

        // Start[motion] is the offset of this motion's entries in the flat frame tables; Start 10
        // with frame 1.7 gives entry 11.
        int sFrame = pattern.Start[motion] + (int) frame;

        //wrong frame param
        if ((sFrame < 0) || (sFrame > pattern.TotalAni))
            return false;

        //calc drawing frame info..
        int aFrame = pattern.Num[sFrame];

        // The image index must fall within the pattern's Total images.
        if ((aFrame < 0) || (aFrame >= pattern.Total))
            return false;

        // Stored only once both index checks pass; a false return leaves frmnum and x1..y2 as they
        // were.
        frmnum = aFrame;

        float ax, ay;
        // Flipping mirrors the offset around x: with x 100, Sx 4 and width 20, ax is 104 unflipped
        // and 100-(20+4)=76 flipped.
        if (!flip) {
            ax = x + pattern.Sx[sFrame];
            ay = y + pattern.Sy[sFrame];
        } else {
            ax = x - (pattern.GetFrameWidth(aFrame) + pattern.Sx[sFrame]);
            ay = y + pattern.Sy[sFrame];
        }

        //calc draw frame location
        x1 = (int) (ax - zx);
        // With ax 104, zx 8 and width 32, x1 is 96 and x2 is 8+104+31=143, an inclusive width of
        // 48, which is 32 times 1.5.
        y1 = (int) (ay - zy);
        x2 = (int) (zx + ax + pattern.GetFrameWidth(aFrame) - 1);
        y2 = (int) (zy + ay + pattern.GetFrameHeight(aFrame) - 1);

        return true;
    }

    //draw through the sprite pattern
    public void DrawSprite(GameInfo info) {
        // Drawing is delegated to the sprite, which receives this object.
        if (pattern != null)
            pattern.PutAni(info, this);
    }

    //jump/gravity process
    public void JumpProc(float gravity, GameInfo info) {
        // mx is the tile column under x; the locals x1/x2 hide the rectangle fields and hold the
        // columns half a tile to each side, so with TileX 16 and x 40 they are 2, 2 and 3.
        int mx = (int) (x / info.TileData.TileX);
        int x1 = (int) ((x - (info.TileData.TileX >> 1)) / info.TileData.TileX);
        int x2 = (int) ((x + (info.TileData.TileX >> 1)) / info.TileData.TileX);

        if (jump > 0) //if jumping..
        {
            // Gravity is applied only while power stays above -(TileY-1)*100, so the downward step
            // per call stays under TileY-1 pixels; with TileY 16 that is under 15.
            y -= power / 100.0f;
            if ((power - gravity) > -((info.TileData.TileY - 1) * 100))
                power -= gravity; //power=power-gravity;..
        }

        // Row taken after the vertical move, so the tile tests use the new y.
        int my = (int) (y / info.TileData.TileY);
        int data, dataAbove;
        data = info.TileData.GetAttr(mx, my);
        dataAbove = info.TileData.GetAttr(mx, my - 1);
        // Over empty tile attribute 0 it also checks the column half a tile left, or right when
        // flipped; only if that is empty too does a standing object start falling with power 0.
        if (data == 0) {
            if (!flip)
                mx = x1;
            else
                mx = x2;
            if (info.TileData.GetAttr(mx, my) == 0) //if now in the air..
            {
                if (jump == 0) {
                    jump = 1;
                    power = 0;
                }
            }
        } else if (data == 2) {
            //slope tile
            int val = (((dataAbove == data) ? 0 : 1) + my) * info.TileData.TileY - (int) x % info.TileData.TileX;
            // Attribute 2 surface drops as x grows within the tile: with 16-pixel tiles, row 3, a
            // different tile above and x 37, val is 4*16-5=59. It lands only when at or below val
            // and not rising.
            if (jump >= 0) {
                if (y >= val && power <= 0) {
                    y = val;
                    jump = 0;
                    power = 0;
                }
            } else
                y = val;
        } else if (data == 3) {
            //slope tile
            int val = info.TileData.TileY * my + ((int) x % info.TileData.TileX);
            // Attribute 3 surface rises with x: row 3 and x 37 give 48+5=53 with 16-pixel tiles.
            if (jump >= 0) {
                if (y >= val && power <= 0) {
                    y = val;
                    jump = 0;
                    power = 0;
                }
            } else
                y = val;
        } else if (data == 1 || info.TileData.GetAttr(x1, my) == 1 || info.TileData.GetAttr(x2, my) == 1) {
            // Solid under the centre or either side column: snap to the top of row my and stop the
            // jump.
            y = info.TileData.TileY * my;
            power = 0;
            jump = 0;
        }
        // Keeps x within one tile of each horizontal edge and y at least one tile down; y has no
        // lower bound here.
        if (x < info.TileData.TileX)
            x = info.TileData.TileX;
        if (y < info.TileData.TileY)
            y = info.TileData.TileY;
        if (x > info.TileData.MaxX - info.TileData.TileX)
            x = info.TileData.MaxX - info.TileData.TileX;
    }

    /**
     * Edges count as inside because x1..y2 is inclusive.
     */
    public boolean CheckPos(int px, int py) {
        if (!(px < x1 || py < y1 || px > x2 || py > y2))
            return true;
        else
            return false;
    }

    /**
     * The parameters hide the motion and frame fields; this only asks the pattern for that index.
     */
    public int GetFrame(int motion, int frame) {
        return pattern.GetFrame(motion, frame);
    }

    /**
     * Adds to the current scale; when a scale is 0 the matching zx/zy keeps its old value.
     */
    public void Zoom(GameInfo info, float xratio, float yratio) {
        scalex += xratio;
        scaley += yratio;
        if (scalex < 0.0f) scalex = 0.0f;
        if (scaley < 0.0f) scaley = 0.0f;

        // Index from pattern.GetFrame; an out-of-range one returns before zx/zy or the rectangle
        // change, though the scale is already updated.
        int sFrame = GetFrame(motion, (int) frame);

        if ((sFrame < 0) || (sFrame >= pattern.Total))
            return;

        float sx = pattern.GetFrameWidth(sFrame);
        float sy = pattern.GetFrameHeight(sFrame);
        if (scalex > 0.0f)
            zx = ((scalex * sx) - sx) / 2.0f;
        if (scaley > 0.0f)
            zy = ((scaley * sy) - sy) / 2.0f;

        //recalc bounding rect...
        PutSprite(info);
    }

    /**
     * Parameters x and y are scale factors that hide the position fields; the position is
     * unchanged.
     */
    public void SetZoom(GameInfo info, float x, float y) {
        scalex = x;
        scaley = y;
        if (scalex < 0.0f) scalex = 0.0f;
        if (scaley < 0.0f) scaley = 0.0f;

        int sFrame = GetFrame(motion, (int) frame);

        if ((sFrame < 0) || (sFrame >= pattern.Total))
            return;

        float sx = pattern.GetFrameWidth(sFrame);
        float sy = pattern.GetFrameHeight(sFrame);
        if (scalex > 0.0f)
            zx = ((scalex * sx) - sx) / 2.0f;
        if (scaley > 0.0f)
            zy = ((scaley * sy) - sy) / 2.0f;

        //recalc bounding rect...
        PutSprite(info);
    }

    /**
     * Inclusive width of the last rectangle, 143-96+1=48 in the PutSprite example.
     */
    public int GetXsize() {
        return (x2 - x1 + 1);
    }

    public int GetYsize() {
        return (y2 - y1 + 1);
    }

    /**
     * Degrees clockwise from straight up in screen coordinates: a target above gives 0, right 90,
     * below 180 and left 270; the same point gives 90.
     */
    public double GetAngle(float targetx, float targety) {
        float distX = targetx - x;
        float distY = targety - y;
        double angle = 0.0f;

        angle = Math.atan2(distY, distX) * 180 / Math.PI + 90;

        // atan2 plus 90 lies in (-90,270], so one wrap gives [0,360).
        if (angle < 0)
            angle += 360;

        return angle;
    }

    /**
     * One wrap each way only, so angles outside (-360,720) stay out of range; the tables are read
     * at tenth-degree steps, so 90.25 reads entry 902.
     */
    public void MoveByAngle(GameInfo info, float angle, float distance) {
        if (angle < 0)
            angle += 360;
        if (angle >= 360)
            angle -= 360;

        x += info.SinTBL2[(int) (angle * 10)] * distance;
        y -= info.CosTBL2[(int) (angle * 10)] * distance;
    }

    public float CrashAngle(float targetX, float targety) {
        // Works out to (2*targetAngle - direct - 180) mod 360, truncated to whole degrees: direct
        // 0 and a target to the right (90) give 0.
        float fAngle1 = (this.direct + 180) % 360;
        float fAngle2 = (float) GetAngle(targetX, targety);
        float fAngle3 = (int) (fAngle1 - fAngle2);

        // Adding 720 keeps the % operand positive for differences down to -720.
        fAngle3 = (int) (fAngle3 + 720) % 360;

        float fAngle4 = (int) (fAngle2 - fAngle3);

        return (int) (fAngle4 + 720) % 360;
    }

    public float getDistance(float targetX, float targetY) {
        float f_X = Math.abs(this.x - targetX);
        float f_Y = Math.abs(this.y - targetY);

        // Straight-line distance between the two points.
        return (float) Math.sqrt(f_X * f_X + f_Y * f_Y);
    }
}
