/*
 * Parses a binary sprite resource into cell tables, animation sequences and image frames, all
 * inside the constructor. The stream is read strictly in order: a header with group, sequence and
 * frame counts, then each group's cells, then each sequence's frame ids and delays, and then, for
 * each frame, an embedded PNG followed by a marker that decides how the image is cut into regions.
 * A read error is printed and leaves the later tables unfilled. The stream is closed and System.gc
 * is requested afterwards.
 */
package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Image;

public final class SpriteSheet {

    private short groupCount;
    private short sequenceCount;
    private short frameCount;
    public short[][] cellX;
    public byte[][] cellFlags;
    public short[][] cellOffsetX;
    public short[][] cellOffsetY;
    public short[][] cellTransform;
    public short[][] sequenceFrames;
    public byte[][] sequenceDelays;
    public AnimFrames[] frames;
    /**
     * Set after a frame that has no region table; the next frame header then has 6 bytes skipped
     * instead of 10.
     */
    private boolean skipNextHeader;

    public SpriteSheet(String resource) {
        skipNextHeader = false;
        load(resource);
    }

    private void load(String resource) {
		DataInputStream in = new DataInputStream(getClass()
				.getResourceAsStream(resource));
			try {
				in.skip(8L);
				groupCount = in.readShort();
				sequenceCount = in.readShort();
				frameCount = in.readShort();
				in.skip(2L);
				cellX = new short[groupCount][];
				cellFlags = new byte[groupCount][];
				cellOffsetX = new short[groupCount][];
				cellOffsetY = new short[groupCount][];
				cellTransform = new short[groupCount][];
				for (int i = 0; i < groupCount; i++) {
					short cells = in.readShort();
					cellX[i] = new short[cells];
					cellFlags[i] = new byte[cells];
					cellOffsetX[i] = new short[cells];
					cellOffsetY[i] = new short[cells];
					cellTransform[i] = new short[cells];
					for (int j = 0; j < cells; j++) {
						cellX[i][j] = in.readShort();
						cellFlags[i][j] = in.readByte();
						// File order is module, region, one-byte transform, x and y offsets; the reads must keep
						// it.
						cellTransform[i][j] = in.readByte();
						cellOffsetX[i][j] = in.readShort();
						cellOffsetY[i][j] = in.readShort();
					}
				}
				sequenceFrames = new short[sequenceCount][];
				sequenceDelays = new byte[sequenceCount][];
				for (int i = 0; i < sequenceCount; i++) {
					short seqLength = in.readShort();
					sequenceFrames[i] = new short[seqLength];
					sequenceDelays[i] = new byte[seqLength];
					for (int j = 0; j < seqLength; j++) {
						sequenceFrames[i][j] = in.readShort();
						// Delays are stored as two bytes but only the low byte is kept.
						sequenceDelays[i][j] = (byte) in.readShort();
					}
				}
				frames = new AnimFrames[frameCount];
				// One four-byte entry per frame is skipped before the frame records.
				int offsetsLen = frameCount << 2;
				in.skip(offsetsLen);
				for (int i = 0; i < frameCount; i++) {
					frames[i] = new AnimFrames();
					if (skipNextHeader) {
						skipNextHeader = false;
						in.skip(6L);
					} else {
						in.skip(10L);
					}
					// Number of regions the frame image is cut into, which sizes rects.
					int cellsCountAnim = in.readShort();
					frames[i].frameCount = (short) cellsCountAnim;
					in.skip(8L);
					int pngLength = in.readInt();
					byte[] bytes = new byte[pngLength];
					in.readFully(bytes);
					Image image = Image.createImage(bytes, 0, bytes.length);
					frames[i].image = image;
					int marker = in.readInt();
					// This marker value means no region table follows, so the frame keeps its
					// image but regions is not set.
					if (marker == 1330007625) {
						skipNextHeader = true;
						continue;
					}
					short[][] rects = new short[cellsCountAnim][4];
					in.skip(4L);
					switch (marker) {
					case 1162758476:
						// Mode 0 lists the x starts of a horizontal strip with full image height.
						// Each width is the gap to the next start, and the last region uses one
						// more trailing value as its end. For example, starts 0, 16 and 40 with
						// end 64 give widths 16, 24 and 24. Mode 1 does the same along y.
						int transX = in.readShort();
						if (transX == 0) {
							for (int j = 0; j < cellsCountAnim; j++) {
								rects[j][0] = in.readShort();
								rects[j][1] = 0;
								rects[j][3] = (short) image.getHeight();
							}
							for (int j = 0; j < cellsCountAnim; j++) {
								if (j == cellsCountAnim - 1) {
									rects[j][2] = (short) (in.readShort() - rects[j][0]);
								} else {
									rects[j][2] = (short) (rects[j + 1][0] - rects[j][0]);
								}
							}
							break;
						}
						if (transX == 1) {
							for (int j = 0; j < cellsCountAnim; j++) {
								rects[j][0] = 0;
								rects[j][1] = in.readShort();
								rects[j][2] = (short) image.getWidth();
							}
							for (int j = 0; j < cellsCountAnim; j++) {
								if (j == cellsCountAnim - 1) {
									rects[j][3] = (short) (in.readShort() - rects[j][1]);
								} else {
									rects[j][3] = (short) (rects[j + 1][1] - rects[j][1]);
								}
							}
						}
						break;
					case 1146636614:
						int transY = in.readShort();
						// Equal cells of spacing pixels placed side by side along x (mode 0) or y
						// (mode 1). For example, spacing 16 puts cell 3 at offset 48.
						int spacing = in.readShort();
						if (transY == 0) {
							for (int j = 0; j < cellsCountAnim; j++) {
								rects[j][0] = (short) (spacing * j);
								rects[j][1] = 0;
								rects[j][2] = (short) spacing;
								rects[j][3] = (short) image.getHeight();
							}
							break;
						}
						if (transY == 1) {
							for (int j = 0; j < cellsCountAnim; j++) {
								rects[j][0] = 0;
								rects[j][1] = (short) (spacing * j);
								rects[j][2] = (short) image.getWidth();
								rects[j][3] = (short) spacing;
							}
						}
						break;
					case 1413694802:
						// Explicit x, y, width and height for each region, in that order.
						for (int j = 0; j < cellsCountAnim; j++) {
							for (int k = 0; k < 4; k++) {
								rects[j][k] = in.readShort();
							}
						}
						break;
					}
					// A marker not handled above leaves every rectangle at zero.
					frames[i].regions = rects;
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					in.close();
					System.gc();
				} catch (Exception exception1) {
				}
			}
	}
}
