import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Hashtable;

/**
 * The hero. stats: 0 life, 2 experience, 4 level, 5 gold, 7 attack, 8 defence, 13 agility (the
 * chance of a critical and of a block). anim is the way he faces: 0 up, 1 down, 2 left, 3 right.
 */
public final class Player extends Unit {
    public Hashtable items = new Hashtable(); // Item by its name

    public Player() {
        stats = new int[14];
        stats[0] = 1000;
        stats[4] = 1;
        stats[7] = 20;
        stats[8] = 10;
        stats[13] = 5;
        flags = FLAG_ACTIVE;
        anim = 1;
    }

    public final void addGold(int gold) {
        stats[5] += gold;
    }

    public final void addItem(Item item, int count) {
        Item held = (Item) items.get(item.name);
        if (held == null) {
            held = item;
            items.put(held.name, held);
        }
        held.quantity += count;
    }

    public final boolean hasItem(int id) {
        return items.containsKey(String.valueOf(id));
    }

    public final int countItem(int id) {
        Item held = (Item) items.get(String.valueOf(id));
        return held != null ? held.quantity : 0;
    }

    /**
     * One less of item id; the entry goes at 0.
     */
    public final void removeItem(int id) {
        Item held = (Item) items.get(String.valueOf(id));
        if (held != null && --held.quantity <= 0) {
            items.remove(held.name);
        }
    }

    public final void writeTo(DataOutputStream stream) throws IOException {
        stream.writeInt(stats.length);
        for (int index = 0; index < stats.length; index++) {
            stream.writeInt(stats[index]);
        }
        stream.writeInt(x);
        stream.writeInt(y);
        stream.writeInt(anim);
    }

    public final void readFrom(DataInputStream stream) throws IOException {
        stats = new int[stream.readInt()];
        for (int index = 0; index < stats.length; index++) {
            stats[index] = stream.readInt();
        }
        x = stream.readInt();
        y = stream.readInt();
        anim = stream.readInt();
    }
}
