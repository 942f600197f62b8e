import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A held item: keys 4..6 and the items 7..23 that ItemScreen lists.
 */
public final class Item {
    public int id;
    public String name; // its key in the player's item table
    public int quantity;

    public static final Item byId(int id) {
        Item item = new Item();
        item.id = id;
        item.name = String.valueOf(id);
        return item;
    }

    public final void writeTo(DataOutputStream stream) throws IOException {
        stream.writeInt(id);
        stream.writeUTF(name);
        stream.writeInt(quantity);
    }

    public final void readFrom(DataInputStream stream) throws IOException {
        id = stream.readInt();
        name = stream.readUTF();
        quantity = stream.readInt();
    }
}
