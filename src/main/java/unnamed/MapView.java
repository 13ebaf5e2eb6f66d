/*
 * Draws a board's tiles in two ways. paintBackground blits a 256 x 248 off-screen buffer and keeps
 * it ahead of the viewport. paintScene draws tiles straight onto the screen inside a small framed
 * window and paints two pieces. setLevel must run first: it loads the tile sheets, sets the
 * buffer's board origin (originX, originY) and fills the buffer. Grid positions pass through
 * level.grid.mapCell before tiles are looked up, and tile number t is drawn from sheet t / 17 at
 * column t % 17, each column 38 px wide.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class MapView
{    
    private Board level;
    private Image buffer;
    private Graphics bufferGraphics;
    private Point origin = new Point(0,0);
    private Point cursor = new Point(0,0);
    
    private Coord viewOrigin = new Coord(0,0);
    private Coord windowCell = new Coord(0, 0);

    /**
     * Scratch cells filled by mapCell in paintTiles and paintScene, reused instead of allocating
     * one per cell.
     */
    private Coord cellOut = new Coord(0, 0);
    private Coord cellIn = new Coord(0, 0);
    
    private Image[] tileImages;
    private Image shiftImage;
    
    /**
     * Board pixel position of the buffer's top-left corner; viewX and viewY hold the grid position
     * the buffer was painted from, and both move as it scrolls.
     */
    private int originX;
    private int originY;
    
    private int viewY;
    private int viewX;
    
    /**
     * Tile set whose sheets are in tileImages; it starts at -1 so the first level's sheets are
     * loaded.
     */
    private int loadedType = -1;
    
    public Image frame = null;
    
    public MapView() 
    {
        tileImages = new Image[7];
        buffer = Image.createImage(256, 248);
        bufferGraphics = buffer.getGraphics();
    }
    
    public final void setLevel(Board level, Viewport viewport) 
    {
        if (level != null) 
        {

            // load tiles from level
            if (loadedType != level.tileSet) {

                // Old sheets are released and collected before the new ones load, so the two sets
                // are not held at the same time.
                for (int i = 0; i < 7; i++) {
                    tileImages[i] = null;
                }
                System.gc();
                
                for (int i = 0; i < 7; i++) 
                {
                    tileImages[i] = GameAssets.loadImage("s" + level.tileSet, "r" + i);
                }
                
                loadedType = level.tileSet;  
                System.gc();
            }

            
        }
        this.level = level;
        
        // The buffer starts 20 px left of and 10 px above the viewport, the margins that
        // paintBackground tests before scrolling.
        originX = viewport.origin().x - 20;
        originY = viewport.origin().y - 10;
        
        // Cleared with the current colour before the full 12 x 12 cell repaint, so cells without a
        // tile show the fill.
        bufferGraphics.fillRect(0, 0, buffer.getWidth(), buffer.getHeight());
        scroll(true, 0);     
        
        level.mapView = this;
    }

    public final void paintScene(Graphics g, Piece[] pieces, Viewport viewport) {
        int screenX = viewport.origin().x + 15;
        int screenY = viewport.origin().y - 25;
        
        if (frame == null) {
            frame = GameAssets.loadImage("i", "m");
        } 
        g.drawImage(frame, 32, 133, 20);
        g.setColor(0xC95F00);
        g.fillRect(32, 56, 71, 77);
        g.setColor(0xFFCC00);
        g.drawLine(32, 133, 32, 56);
        g.setColor(0x7D371B);
        g.drawLine(33, 133, 33, 56);
        g.drawLine(33, 56, 102, 56);
        g.setColor(0x33160A);
        g.drawLine(103, 56, 103, 133);
        g.setClip(34, 58, 68, 76);
        
        // The cells drawn run from one before the window's cell to five after it across (seven
        // columns) and to four after it down (six rows).
        windowCell.setFromPixel(screenX, screenY);
        int y0 = windowCell.row;
        int x0 = windowCell.col;
        int yN = y0 + 5;
        int xN = x0 + 6;

        for (int y = y0 - 1; y < yN; y++) {
            for (int x = x0 - 1; x < xN; x++) {

                cursor.setFromCell(x, y);
                level.grid.mapCell(x, y, cellIn);
                
                if (level.hasTile(cellIn.col, cellIn.row)) {
                    
                    int drawX = cursor.x - screenX;
                    // Only the clip is clamped to the 2 px inner margin; the image is still drawn
                    // at the cell's true offset, so an edge tile is cropped, not moved. Example:
                    // drawX 50 leaves width 72 - 50 - 2 = 20 of the 38 px tile.
                    if (drawX < 2) { drawX = 2; }
                    if (drawX > 72 - 2) { continue; }
                    
                    int drawY = cursor.y - screenY;
                    if (drawY < 2) { drawY = 2; }
                    if (drawY > 80 - 2) { continue; }
            
                    int width = TILE_WIDTH;
                    if (drawX + TILE_WIDTH > 72 - 2) {
                        width = 72 - drawX - 2;
                    }
                    int height = TILE_HEIGHT;
                    if (drawY + TILE_HEIGHT > 80 - 2) {
                        height = 80 - drawY - 2;
                    }
                    
                    g.setClip(32 + drawX, 56 + drawY, width, height);
                    
                    int type = level.getTile(cellIn.col, cellIn.row);
                    // GAME_OFFSET_X and GAME_OFFSET_Y turn window-relative positions into screen
                    // positions, since the window's corner is at (32, 56).
                    g.drawImage(
                        tileImages[type / 17],
                        cursor.x - screenX - type % 17 * TILE_WIDTH + GAME_OFFSET_X,
                        cursor.y - screenY + GAME_OFFSET_Y,
                        20
                    );
                    
                    g.setClip(34, 58, 68, 76);                                            
                }
            }
        }

        // The piece with the larger y is painted last so it appears in front; pieces needs at
        // least two entries.
        if (pieces[0].position.y > pieces[1].position.y) 
        {
            pieces[1].paint(g, viewport, -15, -25);
            pieces[0].paint(g, viewport, -15, -25);     
        } 
        else 
        {
            pieces[0].paint(g, viewport, -15, -25);
            pieces[1].paint(g, viewport, -15, -25);
        }        
    }
    
    
    private static final int GAME_OFFSET_X = 32;
    private static final int GAME_OFFSET_Y = 56;
    
    private static final int TILE_WIDTH = 38;
    private static final int TILE_HEIGHT = 20;
    
    public final void paintBackground(Graphics g, Viewport viewport) 
    {
        // The buffer is drawn at its board origin minus the viewport origin, moved into the play
        // area at (32, 56).
        g.setClip(GAME_OFFSET_X, GAME_OFFSET_Y, viewport.size.x, viewport.size.y);
        g.drawImage(buffer, originX - viewport.origin().x + GAME_OFFSET_X, originY - viewport.origin().y + GAME_OFFSET_Y, 20);

        // Extend
        if ((originX + 260) - (viewport.origin().x + 176) <= 20) 
        {
            // Fires when the viewport's right edge (origin x + 176) comes within 20 px of originX
            // + 260.
            scroll(false, 2);           // Right
        }                              
        if (viewport.origin().x - originX <= 20) 
        {
            // Example: originX 0 and viewport x 20 leave a 20 px gap, so the buffer shifts and
            // originX becomes -40; each check scrolls at most once per call.
            scroll(false, 1);           // Left
        }
        
        // Extend y
        if (viewport.origin().y - originY <= 10) 
        {
            scroll(false, 3);           // Up
        }
        if ((originY + 250) - (viewport.origin().y + 208) <= 10) 
        {
            scroll(false, 4);           // Down
        }
    }
    
    /**
     * With move set, the whole 12 x 12 grid block is repainted from the cell under originX,
     * originY. Otherwise dir 1 to 4 matches the left, right, up and down checks in
     * paintBackground, and only the exposed strip is repainted.
     */
    private void scroll(boolean move, int dir) {
        int width = buffer.getWidth();
        int height = buffer.getHeight();
        int x0;
        int y0;

        if (move) {
            origin.set(originX, originY);
            viewOrigin.setFromPixel(originX, originY);
            this.viewY = viewOrigin.row;
            this.viewX = viewOrigin.col;
            paintTiles(
                this.viewX,
                this.viewX + 12,
                this.viewY,
                this.viewY + 12
            );
        } else {
            switch (dir) {
                
                // Move left
                case 1:
                    // Horizontal steps move viewY by 2 and vertical steps move viewX by 1; the
                    // strip bounds below are grid positions that mapCell later turns into board
                    // cells.
                    this.viewY = this.viewY - 2;
                    // The part that stays is copied into a separate image first and then drawn
                    // back 40 px over; anchor 0x14 is TOP | LEFT.
                    shiftImage = Image.createImage(buffer, 0, 0, width - 40, height, Sprite.TRANS_NONE);
                    bufferGraphics.drawImage(shiftImage, 40, 0, 0x14);
                    originX -= 40;
                    x0 = this.viewX;
                    y0 = this.viewY - 1;
                    // Repaints grid rows viewY - 1 to viewY + 3 across columns viewX to viewX +
                    // 13.
                    paintTiles(x0, x0 + 14, y0, this.viewY + 4);
                    shiftImage = null;
                    break;
           
                // Move right
                case 2:
                    this.viewY = this.viewY + 2;
                    shiftImage = Image.createImage(buffer, 40, 0, width - 40, height, Sprite.TRANS_NONE);
                    bufferGraphics.drawImage(shiftImage, 0, 0, 0x14);
                    originX += 40;
                    x0 = this.viewX;
                    y0 = this.viewY + 9;
                    paintTiles(x0, x0 + 14, y0, this.viewY + 13);
                    shiftImage = null;
                    break;
                    
                // Move up
                case 3:
                    this.viewX = this.viewX - 1;
                    shiftImage = Image.createImage(buffer, 0, 0, width, height - 20, Sprite.TRANS_NONE);
                    bufferGraphics.drawImage(shiftImage, 0, 20, 0x14);
                    originY -= 20;
                    x0 = this.viewX;
                    y0 = this.viewY;
                    paintTiles(x0, x0 + 3, y0, y0 + 12);
                    shiftImage = null;
                    break;

                // Move down
                case 4:
                    this.viewX = this.viewX + 1;
                    shiftImage = Image.createImage(buffer, 0, 20, width, height - 20, Sprite.TRANS_NONE);
                    bufferGraphics.drawImage(shiftImage, 0, 0, 0x14);
                    originY += 20;
                    x0 = this.viewX + 9;
                    y0 = this.viewY;
                    // Bottom strip: grid columns viewX + 9 to viewX + 13 for rows viewY to viewY +
                    // 11.
                    paintTiles(x0, this.viewX + 14, y0, y0 + 12);
                    shiftImage = null;
                    break;
            }     
        }
        
    }
    
    private void paintTiles(int x0, int xN, int y0, int yN) 
    {
        Coord cell = cellOut;
        Grid grid = level.grid;
        for (int y = y0; y < yN; y++) {
            for (int x = x0; x < xN; x++) {
                grid.mapCell(x, y, cell);
                paintCell(cell.col, cell.row);
            }
        }
    }

    public final void paintCell(int col, int row) 
    {
        // getCellPosition gives the tile's board pixel position, and subtracting originX and
        // originY places it in the buffer.
        Point cursor = level.getCellPosition(col, row);

        // Cells without a tile are left as the buffer already holds them.
        if (level.hasTile(col, row))
        {
            int type = level.getTile(col, row);
            
            int clipX = bufferGraphics.getClipX();
            int clipY = bufferGraphics.getClipY();
            int clipWidth = bufferGraphics.getClipWidth();
            int clipHeight = bufferGraphics.getClipHeight();
            
            // The clip covers one 38 x 20 tile and the sheet is shifted left by (type % 17) * 38,
            // so only that column shows; type 40 draws sheet 2 shifted 228 px. The caller's clip
            // is restored afterwards.
            bufferGraphics.setClip(
                cursor.x - originX,
                cursor.y - originY,
                TILE_WIDTH,
                TILE_HEIGHT
            );
            
            bufferGraphics.drawImage(
                tileImages[type / 17],
                cursor.x - originX - type % 17 * TILE_WIDTH,
                cursor.y - originY,
                20
            );

            bufferGraphics.setClip(clipX, clipY, clipWidth, clipHeight);
        }
    }
}
