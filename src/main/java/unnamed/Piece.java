package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A racer of one suit (a group 0-5), drawn with that group's sprites. States: 0 waiting (or
 * beaten), 1 running, 2 jumping, 3 attacking, 4 won.
 */
public final class Piece
{
    public Point position = new Point(0, 0);
    // The gauge, 0 to 8.
    public int stack;
    public Card[] cards = new Card[4];
    public int suit;
    // The ranks of the last three cards played; -1 where none was.
    public int[] hand = {-1, -1, -1};
    public int state;
    public int frame;

    private Image first;
    private Image[] walk;
    private Image[] jump;
    private Image[] attack;
    private Image[] banner;
    private Image[] body;
    private Image[] legs;
    private Image[] hands;

    public Piece(int suit) {
        this.suit = suit;
        // Sheet "g" plus the suit, from archive "gf".
        Image sheet = GameAssets.loadImage("g" + suit, "gf");
        this.first = GameAssets.firstFrame(sheet);
        this.walk = GameAssets.splitWalk(sheet);
        this.jump = GameAssets.splitJump(sheet);
        this.attack = GameAssets.splitAttack(sheet);
        this.banner = GameAssets.splitBanner(sheet);
        this.body = GameAssets.loadBodyFrames(suit);
        this.legs = GameAssets.loadLegFrames(suit);
        this.hands = GameAssets.loadHandFrames(suit);
    }

    public void setState(int state) {
        this.state = state;
        this.frame = 0;
    }

    /**
     * The main view: the 32 x 50 frame of what the piece does, standing on its tile's centre.
     */
    public void draw(Graphics g, Viewport viewport, int dx, int dy) {
        Image[] frames = this.state == 1 ? this.walk : this.state == 2 ? this.jump : this.state == 3 ? this.attack : this.banner;
        // State 0 shows the first frame; every other state loops over eight frames, state 4 and
        // above showing the banner.
        Image image = this.state == 0 ? this.first : frames[this.frame % 8];
        Point at = viewport.toView(this.position);
        // The +32 and +56 are the same shift paint applies.
        g.drawImage(image, at.x + 3 + dx + 32, at.y - 35 + dy + 56, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * The small window, shifted like MapView.paintScene's tiles: legs, the body of the state
     * and the hand showing the gauge, placed by the group's offset.
     */
    public void paint(Graphics g, Viewport viewport, int dx, int dy) {
        Point corner = viewport.origin();
        int x = this.position.x - corner.x + dx + 32;
        // Here dy is subtracted; draw adds it.
        int y = this.position.y - corner.y - dy + 56;
        Image leg = this.legs[this.frame % 2];
        // The body is picked by state % 4, so state 4 (won) shows body 0.
        Image trunk = this.body[this.state % 4];
        // The legs end 15 pixels below y and the body sits on them.
        int legTop = y + 15 - leg.getHeight();
        int bodyTop = legTop - trunk.getHeight();
        g.drawImage(leg, x + 6, legTop, Graphics.TOP | Graphics.LEFT);
        g.drawImage(trunk, x + 3, bodyTop, Graphics.TOP | Graphics.LEFT);
        Point offset = GameAssets.offsets[this.suit];
        // Indexed by the gauge, so nine hand frames are needed for stack 0 to 8.
        g.drawImage(this.hands[this.stack], x + 3 + offset.x, bodyTop + offset.y, Graphics.TOP | Graphics.LEFT);
    }
}
