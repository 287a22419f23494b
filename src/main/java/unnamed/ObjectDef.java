/*
 * Reads one object record from a DataInputStream into public fields, scaling position to fixed
 * point and reading a length-prefixed list of shorts into params.
 */
package unnamed;

import java.io.DataInputStream;

import frame.DataReader;
import frame.FixedMath;

public final class ObjectDef {
    public byte                    type;
    public byte                    subtype;
    public int[]                position = new int[2];
    public byte                    layer;
    public byte                    direction;
    public short                width;
    public short                height;
    public byte                    group;
    public byte                    mode;
    public int                    value;
    public short                delay;
    public byte                    speed;
    public byte                    count;
    public short[]                params;

    public ObjectDef(GameData data) {
    }

    /**
     * The read order is the record layout and must match the data: two bytes, x and y shorts, two
     * bytes, width and height shorts, two bytes, an int, a short, two bytes, then params.
     */
    public final void read(DataInputStream stream) {
        type = DataReader.readByte(stream);
        subtype = DataReader.readByte(stream);
        position[0] = FixedMath.fromInt(DataReader.readShort(stream));
        position[1] = FixedMath.fromInt(DataReader.readShort(stream));
        layer = DataReader.readByte(stream);
        direction = DataReader.readByte(stream);
        width = DataReader.readShort(stream);
        height = DataReader.readShort(stream);
        group = DataReader.readByte(stream);
        mode = DataReader.readByte(stream);
        value = DataReader.readInt(stream);
        delay = DataReader.readShort(stream);
        speed = DataReader.readByte(stream);
        count = DataReader.readByte(stream);
        // The count is a signed byte, so at most 127 params are read, and a negative count makes
        // the array allocation throw.
        byte paramCount = DataReader.readByte(stream);
        params = new short[paramCount];
        for (int i = 0; i < paramCount; ++i) {
            params[i] = DataReader.readShort(stream);
        }
    }
}
