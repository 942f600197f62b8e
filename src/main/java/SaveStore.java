/*
 * Saves and restores game state in MIDP record stores, using one store per kind of data, chosen by
 * name. save runs serialize into an in-memory DataOutputStream and then writeRecord; load runs
 * readRecord and then deserialize. Each store's read order must therefore match its write order
 * field for field. The static fields hold state that outlives a call: blobs is written out and
 * refilled by the game store, gameBuffer keeps the head of the last game save, and savedPlayer
 * receives a loaded role instead of Game.player.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;

public final class SaveStore {
   public static Hashtable blobs = new Hashtable();
   /**
    * Receives the first 12 bytes of each game save, which are the three ints stage, difficulty and
    * level.
    */
   public static byte[] gameBuffer = new byte[12];
   public static Player savedPlayer = null;

   private static boolean writeRecord(String storeName, int recordId,
         byte[] data) {
      RecordStore store = null;
      try {
         store = RecordStore.openRecordStore(storeName, true);
         if (store == null) {
            return false;
         }

         // Record ids start at 1, so single-byte records are added until the id exists. For an
         // empty store and id 3, records 1 to 3 are added and record 3 is then overwritten. This
         // holds only while records are added in order; the class never deletes single records.
         while (store.getNumRecords() < recordId) {
            byte[] dummy = new byte[] { 0 };
            store.addRecord(dummy, 0, dummy.length);
         }

         // Null data, which serialize returns for an unknown store name, fails here, and the
         // method returns false.
         store.setRecord(recordId, data, 0, data.length);
         store.closeRecordStore();
         return true;
      } catch (Exception ex) {
         ex.printStackTrace();
         // A failed write still closes the store, as deleteRecordStore refuses an open store.
         try {
            store.closeRecordStore();
         } catch (Exception closeEx) {
         }
         return false;
      }
   }

   private static byte[] readRecord(String storeName, int recordId) {
      RecordStore store;
      try {
         // With create set, a missing store is created empty and reads as null below.
         store = RecordStore.openRecordStore(storeName, true);
         if (store == null) {
            return null;
         }

         // The store is closed on every way out, as deleteRecordStore refuses an open store.
         if (store.getNumRecords() < recordId) {
            store.closeRecordStore();
            return null;
         }

         byte[] data = store.getRecord(recordId);
         store.closeRecordStore();
         return data;
      } catch (Exception ex) {
         ex.printStackTrace();
         return null;
      }
   }

   private static byte[] serialize(String storeName, ByteArrayOutputStream bos,
         DataOutputStream dos) throws Exception {
      byte[] data = null;
      if (storeName.equals("MT_RMS_ROLE")) {
         Game.player.writeTo(dos);
         Enumeration items = Game.player.items.keys();
         // The item count is written before the items so that deserialize knows how many to read.
         dos.writeInt(Game.player.items.size());

         while (items.hasMoreElements()) {
            Item item = (Item) Game.player.items.get(items.nextElement());
            item.writeTo(dos);
         }

         data = bos.toByteArray();
      } else if (storeName.equals("MT_RMS_GAME")) {
         System.out.println("-------write DB_NAME_GAME--------");
         dos.writeInt(BattleLogic.stage);
         dos.writeInt(Game.difficulty);
         dos.writeInt(Game.level);
         // This int fills a slot in the layout, but deserialize reads it and discards it.
         dos.writeInt(Game.player.stats[4]);
         Draw.writeShorts(Game.superVariates, dos);
         Draw.writeShorts(Game.extraA, dos);
         Draw.writeShorts(Game.extraB, dos);
         // Only the first int of each path node is kept, and an empty path writes -1 in place of a
         // count.
         if (Game.pathNodes.size() > 0) {
            dos.writeInt(Game.pathNodes.size());
            Enumeration path = Game.pathNodes.elements();

            while (path.hasMoreElements()) {
               int[] node = (int[]) path.nextElement();
               dos.writeInt(node[0]);
            }
         } else {
            dos.writeInt(-1);
         }

         Game.prepareLevel(Game.level);
         dos.writeInt(blobs.size());
         Enumeration blobKeys = blobs.keys();

         while (blobKeys.hasMoreElements()) {
            String key = (String) blobKeys.nextElement();
            dos.writeUTF(key);
            byte[] blob = (byte[]) blobs.get(key);
            Draw.writeBytes(blob, dos);
         }

         // Written as true when nothing is pending; load reads the flag and discards it.
         if (Settings.pendingPurchase == null) {
            dos.writeBoolean(true);
         } else {
            dos.writeBoolean(false);
         }

         dos.writeShort(Settings.volume);
         dos.writeShort(Settings.vibration);
         // levelCount is written only when it differs from 25, and deserialize tests the same
         // condition. Save and load must both find levelCount on the same side of 25 for the
         // layout to line up.
         if (LevelSelect.levelCount != 25) {
            dos.writeInt(LevelSelect.levelCount);
         }

         System.out.println("-------write end--------");
         data = bos.toByteArray();
         System.arraycopy(data, 0, gameBuffer, 0, gameBuffer.length);
      } else if (storeName.equals("MT_RMS_CONFIG")) {
         dos.writeBoolean(Game.soundOn);
         data = bos.toByteArray();
      } else if (storeName.equals("MT_RMS_RMS")) {
         SaveScreen.writeScore(dos);
         data = bos.toByteArray();
      } else if (storeName.equals("MT_RMS_SUPER_VARIATES")) {
         // Only entries whose superFlags value is 0 go here. The game store writes the whole array
         // but restores only flagged entries, so the two stores split the array between them.
         for (int i = 0; i < Game.superVariates.length; i++) {
            if (Game.superFlags[i] == 0) {
               dos.writeShort(Game.superVariates[i]);
            }
         }

         data = bos.toByteArray();
      } else if (storeName.equals("MTBUY_SMS")) {
         // This store gets an empty record, which load treats as absent.
         data = bos.toByteArray();
      }

      return data;
   }

   private static boolean deserialize(String storeName, int recordId,
         DataInputStream dis) throws Exception {
      if (storeName.equals("MT_RMS_ROLE")) {
         if (savedPlayer == null) {
            savedPlayer = new Player();
         }

         savedPlayer.readFrom(dis);
         int itemCount = dis.readInt();
         savedPlayer.items = new Hashtable();

         for (int i = 0; i < itemCount; i++) {
            Item item = new Item();
            item.readFrom(dis);
            // Items are keyed by the string form of their name, in a fresh table that replaces any
            // earlier one.
            savedPlayer.items.put(item.name + "", item);
         }
      } else if (storeName.equals("MT_RMS_GAME")) {
         System.out.println("-------read DB_NAME_GAME--------");
         BattleLogic.stage = dis.readInt();
         Game.difficulty = dis.readInt();
         Game.previousLevel = -1;
         Game.level = dis.readInt();
         dis.readInt();
         // The saved array's length drives the loop, so superFlags must be at least as long.
         short[] vars = Draw.readShorts(dis);

         for (int i = 0; i < vars.length; i++) {
            if (Game.superFlags[i] != 0) {
               Game.superVariates[i] = vars[i];
            }
         }

         Game.extraA = Draw.readShorts(dis);
         Game.extraB = Draw.readShorts(dis);
         Game.pathNodes.removeAllElements();
         int nodeCount;
         // A count of -1 leaves the path empty.
         if ((nodeCount = dis.readInt()) >= 0) {
            for (int i = 0; i < nodeCount; i++) {
               Game.pathNodes.addElement(new int[] { dis.readInt() });
            }
         }

         blobs.clear();
         int blobCount = dis.readInt();

         for (int i = 0; i < blobCount; i++) {
            String key = dis.readUTF();
            byte[] blob = Draw.readBytes(dis);
            blobs.put(key, blob);
         }

         dis.readBoolean();
         Settings.volume = dis.readShort();
         Settings.vibration = dis.readShort();
         if (LevelSelect.levelCount != 25) {
            LevelSelect.levelCount = dis.readInt();
         }

         System.out.println("-------read end--------");
      } else if (storeName.equals("MT_RMS_CONFIG")) {
         Game.soundOn = dis.readBoolean();
      } else if (storeName.equals("MT_RMS_RMS")) {
         // Record id 1 fills scores[0], id 2 fills scores[1], and so on.
         SaveScreen.scores[recordId - 1] = dis.readInt();
      } else if (storeName.equals("MT_RMS_SUPER_VARIATES")) {
         for (int i = 0; i < Game.superVariates.length; i++) {
            if (Game.superFlags[i] == 0) {
               Game.superVariates[i] = dis.readShort();
            }
         }
      } else if (storeName.equals("MTBUY_SMS")) {
         ;
      }

      return true;
   }

   public static final boolean hasSavedRole() {
      try {
         RecordStore store;
         // Opening with create set makes an empty store if none exists, so a missing role store
         // answers false.
         if ((store = RecordStore.openRecordStore("MT_RMS_ROLE", true))
               .getNumRecords() <= 0) {
            store.closeRecordStore();
            return false;
         }

         store.closeRecordStore();
         return true;
      } catch (RecordStoreFullException ex) {
         ex.printStackTrace();
         return false;
      } catch (RecordStoreNotFoundException ex) {
         ex.printStackTrace();
         return false;
      } catch (RecordStoreException ex) {
         ex.printStackTrace();
         return false;
      }
   }

   /**
    * In-memory scores are cleared before the stores are deleted. A store that does not exist is
    * passed over. The result is always false.
    */
   public static final boolean deleteAllRecords() {
      for (int i = 0; i < SaveScreen.scores.length; i++) {
         SaveScreen.scores[i] = 0;
         // saveCounter is zeroed as well; the loop does this once per score, with the same result.
         SaveScreen.saveCounter = 0;
      }

      // The super-variates and purchase stores are not in this list, so they are kept.
      String[] names = { "MT_RMS_RMS", "MT_RMS_GAME", "MT_RMS_ROLE", "MT_RMS_CONFIG" };
      for (int i = 0; i < names.length; i++) {
         try {
            RecordStore.deleteRecordStore(names[i]);
         } catch (RecordStoreException ex) {
         }
      }

      return false;
   }

   public static final boolean save(String storeName, int recordId) {
      try {
         ByteArrayOutputStream bos = new ByteArrayOutputStream();
         DataOutputStream dos = new DataOutputStream(bos);
         byte[] data = serialize(storeName, bos, dos);
         boolean written = writeRecord(storeName, recordId, data);
         bos.close();
         return written;
      } catch (Exception ex) {
         ex.printStackTrace();
         return false;
      }
   }

   public static final boolean load(String storeName, int recordId) {
      try {
         byte[] data;
         // Data of length 1 or less counts as absent, which covers the padding records writeRecord
         // adds. The config record is a single boolean, so it counts from one byte.
         if ((data = readRecord(storeName, recordId)) == null
               || data.length <= (storeName.equals("MT_RMS_CONFIG") ? 0 : 1)) {
            return false;
         }

         DataInputStream dis = new DataInputStream(new ByteArrayInputStream(
               data));
         deserialize(storeName, recordId, dis);
         dis.close();
         return true;
      } catch (Exception ex) {
         ex.printStackTrace();
         return false;
      }
   }
}
