import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * <p/>
 * Draws the game's text with the device's font, centred on x, its top at y.
 */
public final class TextPainter {
    //the styles: a colour and a font each
    static final int normalFont = 0, highlightFont = 1, smallFont = 2, smallHighlightFont = 3, pauseStyle = 4, scoreStyle = 5;

    private static final int[] colors = {0xFFFFFF, 0xFFFF00, 0x404040, 0xD00000, 0x000000, 0x000080};
    private static final Font[] fonts = {
            Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL),
            Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL),
            Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL),
            Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL),
            Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM),
            Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL)};

    static void drawText(Graphics g, String text, int x, int y, int anchor, int style) {
        drawSpacedText(g, text, x, y, anchor, 0, style);
    }

    //spacing: extra pixels between two letters
    static void drawSpacedText(Graphics g, String text, int x, int y, int anchor, int spacing, int style) {
        Font font = fonts[style];
        g.setFont(font);
        g.setColor(colors[style]);
        int left = x - (font.stringWidth(text) + spacing * (text.length() - 1)) / 2;
        for (int i = 0; i < text.length(); i++) {
            g.drawChar(text.charAt(i), left, y, Graphics.TOP | Graphics.LEFT);
            left += font.charWidth(text.charAt(i)) + spacing;
        }
    }
}
