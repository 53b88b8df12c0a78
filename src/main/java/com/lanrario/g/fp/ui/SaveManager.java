/*
 * Loads the game's SaveData once, on first access, and writes it back on request. The current file
 * holds a Java-serialized SaveData compressed with LzmaUtil. When that file is missing, the legacy
 * uncompressed file is read instead and migrated to the current file. A current file whose top
 * object is a SaveDataMixed is converted field by field into a SaveData. Before deserializing, its
 * class descriptors may be rewritten by fixMixedClassNames. Callers use only the static methods,
 * which route to one lazily built instance whose constructor performs the load.
 */
package com.lanrario.g.fp.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.lanrario.g.fp.data.DataMixed;
import com.lanrario.g.fp.data.MissionStatusMixed;
import com.lanrario.g.fp.data.SaveData;
import com.lanrario.g.fp.data.SaveDataMixed;
import com.lanrario.effects.LzmaUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.Map;

import p.sunmes.les.data.Data;
import p.sunmes.les.io.SaveInputStream;
import p.sunmes.les.util.GameUtils;

public final class SaveManager {
    /**
     * Null only until loadSave finishes; every path through loadSave that returns normally leaves
     * it set.
     */
    private SaveData saveData;
    private static SaveManager instance;

    /**
     * The first call to any public method creates the instance and so reads the save from disk.
     */
    private static SaveManager getInstance() {
        if (SaveManager.instance == null) {
            SaveManager.instance = new SaveManager();
        }
        return SaveManager.instance;
    }

    public static SaveData getSaveData() {
        return getInstance().saveData;
    }

    public static void saveGame() {
        getInstance().writeSave();
    }

    /**
     * Returns the live entry stored in the save's items map, so changes to it are persisted only
     * by a later saveGame.
     */
    public static Data getDataSlot(final int n) {
        return getInstance().getOrCreateData(n);
    }

    public static Data getDefaultData() {
        return getInstance().getOrCreateData(1);
    }

    private SaveManager() {
        loadSave();
    }

    /**
     * Both save paths sit at the root of local storage: this one for the compressed format, the
     * next one for the legacy format.
     */
    private static FileHandle getSaveFile() {
        return Gdx.files.absolute(GameUtils.format("%s%s", new Object[]{Gdx.files.getLocalStoragePath(), "/save.vzm.dat"}));
    }

    private static FileHandle getLegacySaveFile() {
        return Gdx.files.absolute(GameUtils.format("%s%s", new Object[]{Gdx.files.getLocalStoragePath(), "/save.dat"}));
    }

    /**
     * Creates and stores a Data for an absent slot, so repeated calls for the same slot return the
     * same object; the new entry is not written until writeSave runs.
     */
    private Data getOrCreateData(final int n) {
        Object o;
        if ((o = this.saveData.getItems().get(n)) == null) {
            o = new Data();
            this.saveData.getItems().put(n, (Data) o);
        }
        return (Data) o;
    }

    private void loadSave() {
        // Guards against reloading over data that is already in memory.
        if (this.saveData == null) {
            final FileHandle getSaveFile = getSaveFile();
            if (!getSaveFile.exists()) {
                System.out.println("Not found new version savedata.load old one..");
                final FileHandle getLegacySaveFile = getLegacySaveFile();
                if (getLegacySaveFile.exists()) {
                    ObjectInputStream objectInputStream = null;
                    try {
                        final Object object;
                        // The legacy file is read through SaveInputStream and then deserialized
                        // directly. An object that is not a SaveData leaves saveData null, and a
                        // fresh save is created below.
                        objectInputStream = new ObjectInputStream(new SaveInputStream(getLegacySaveFile.read()));
                        if ((object = objectInputStream.readObject()) != null && object instanceof SaveData) {
                            this.saveData = (SaveData) object;
                        }
                    } catch (IOException ex2) {
                        ex2.printStackTrace();
                        this.saveData = null;
                    } catch (ClassNotFoundException ex3) {
                        ex3.printStackTrace();
                        this.saveData = null;
                    } finally {
                        if (objectInputStream != null) {
                            try {
                                objectInputStream.close();
                            } catch (IOException ex4) {
                                ex4.printStackTrace();
                            }
                        }
                    }
                }
                else {
                    System.out.println("Old one not found.");
                }
                // Both outcomes write the current-format file, so the next launch takes the other
                // branch; the legacy file is left on disk.
                if (this.saveData == null) {
                    this.saveData = new SaveData();
                    this.writeSave();
                }
                else {
                    System.out.println("OldOne loaded. Save to new one..");
                    this.writeSave();
                }
            }
            else {
                System.out.println("SaveFile exists! loading..");
                final byte[] byteArray;
                ObjectInputStream objectInputStream2 = null;
                InputStream t = null;
                try {
                    final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                    // The whole file is decompressed into memory, because fixMixedClassNames needs
                    // the full byte array to patch it before deserialization.
                    t = getSaveFile.read();
                    LzmaUtil.decompress(t, byteArrayOutputStream);
                    byteArray = byteArrayOutputStream.toByteArray();
                    objectInputStream2 = new ObjectInputStream(new ByteArrayInputStream(this.fixMixedClassNames(byteArray)));
                    final Object object2;
                    if ((object2 = objectInputStream2.readObject()) != null) {
                        if (object2 instanceof SaveData) {
                            this.saveData = (SaveData) object2;
                        }
                        else if (object2 instanceof SaveDataMixed) {
                            final SaveDataMixed saveDataMixed = (SaveDataMixed) object2;
                            System.out.println("SDM:" + saveDataMixed);
                            this.saveData = new SaveData();
                            this.saveData.currentLevelId = saveDataMixed.l;
                            this.saveData.dailyMissionRecordTime = saveDataMixed.g;
                            this.saveData.isMusicOn = saveDataMixed.a;
                            this.saveData.isSoundEffectOn = saveDataMixed.b;
                            this.saveData.loginRecordTime = saveDataMixed.j;
                            this.saveData.mapLayerScrollY = saveDataMixed.k;
                            // Each null source member is skipped, which leaves the default value
                            // from the new SaveData's constructor.
                            if (saveDataMixed.c != null) {
                                this.saveData.power = new Data(saveDataMixed.c.getInt());
                            }
                            if (saveDataMixed.e != null) {
                                this.saveData.levelRecords.putAll((Map) saveDataMixed.e);
                            }
                            if (saveDataMixed.m != null) {
                                this.saveData.recordMsg.putAll((Map) saveDataMixed.m);
                            }
                            // Each DataMixed value becomes a new Data built from its int, and each
                            // MissionStatusMixed value in the maps below becomes the result of its
                            // trans() call.
                            if (saveDataMixed.d != null) {
                                for (final Map.Entry entry : saveDataMixed.d.entrySet()) {
                                    ((Map) this.saveData.items).put(entry.getKey(), new Data(((DataMixed) entry.getValue()).getInt()));
                                }
                            }
                            if (saveDataMixed.f != null) {
                                for (final Map.Entry entry2 : saveDataMixed.f.entrySet()) {
                                    ((Map) this.saveData.dailyMissionRecords).put(entry2.getKey(), ((MissionStatusMixed) entry2.getValue()).trans());
                                }
                            }
                            if (saveDataMixed.h != null) {
                                for (final Map.Entry entry3 : saveDataMixed.h.entrySet()) {
                                    ((Map) this.saveData.achiveRecords).put(entry3.getKey(), ((MissionStatusMixed) entry3.getValue()).trans());
                                }
                            }
                            if (saveDataMixed.i != null) {
                                for (final Map.Entry entry4 : saveDataMixed.i.entrySet()) {
                                    ((Map) this.saveData.loginRecords).put(entry4.getKey(), ((MissionStatusMixed) entry4.getValue()).trans());
                                }
                            }
                        }
                    }
                } catch (Exception ex) {
                    // Every failure is caught here, including runtime errors during conversion; it
                    // only logs, so recovery depends on the null check below.
                    ex.printStackTrace();
                } finally {
                    if (t != null) {
                        try {
                            t.close();
                        } catch (IOException ex7) {
                            ex7.printStackTrace();
                        }
                    }
                    if (objectInputStream2 != null) {
                        try {
                            objectInputStream2.close();
                        } catch (IOException ex8) {
                            ex8.printStackTrace();
                        }
                    }
                }
                // A failed load replaces the unreadable file with a fresh default save right away.
                if (this.saveData == null) {
                    Gdx.app.log("GameData", "Game data load failed..Recreate.");
                    this.saveData = new SaveData();
                    this.writeSave();
                }
                else {
                    Gdx.app.log("GameData", "Game data loaded.");
                }
            }
        }
    }

    // Rewrites the class descriptors of saves written by the old build so they deserialize into the *Mixed classes.
    private byte[] fixMixedClassNames(byte[] array) {
        // Logs whether external storage is available and its path; the debug copies below are
        // written to that location.
        System.out.println("SD valid:" + Gdx.files.isExternalStorageAvailable() + " path:" + Gdx.files.getExternalStoragePath());
        // A debug copy that cannot be written (no writable external storage) does not fail the load.
        try {
            Gdx.files.absolute(Gdx.files.getExternalStoragePath() + "/fruitPartyBS.dat").writeBytes(array, false);
        } catch (GdxRuntimeException ex) {
            ex.printStackTrace();
        }
        final ByteArrayInputStream in = new ByteArrayInputStream(array);
        final DataInputStream din = new DataInputStream(in);
        try {
            // Skips the Java serialization stream header: the two-byte magic, the two-byte
            // version, and the object and class-descriptor tags. The next item is the top class
            // name as a length-prefixed UTF string.
            din.skipBytes(6);
            final String utf = din.readUTF();
            // Data whose top class is already SaveData or SaveDataMixed needs no patching and is
            // returned unchanged.
            if (!SaveData.class.getName().equals(utf) && !SaveDataMixed.class.getName().equals(utf)) {
                System.out.println("Get OldMixedData clsName:" + utf);
                final String s = "Lb/a/a/d/b;";
                // All three searched names must be present. If any one is missing, the original
                // bytes are returned unchanged, and deserialization is left to fail or succeed on
                // its own.
                final int indexOfBytes = indexOfBytes(s, array);
                if (indexOfBytes < 0) {
                    return array;
                }
                System.out.println("FoundMixOldName [" + s + "] at Pos:" + indexOfBytes);
                final String s2 = "b.a.a.d.b";
                final int indexOfBytes2 = indexOfBytes(s2, array);
                if (indexOfBytes2 < 0) {
                    return array;
                }
                System.out.println("FoundMixOldName [" + s2 + "] at Pos:" + indexOfBytes2);
                final String s3 = "com.a.a.a.c.h";
                final int indexOfBytes3 = indexOfBytes(s3, array);
                if (indexOfBytes3 < 0) {
                    return array;
                }
                System.out.println("FoundMixOldNameMissionStatus [" + s3 + "] at Pos:" + indexOfBytes3);
                final ByteArrayOutputStream out2 = new ByteArrayOutputStream();
                final DataOutputStream out3 = new DataOutputStream(out2);
                // Builds a new stream: the original 6 header bytes, then the SaveDataMixed name,
                // then the 8-byte serial version UID that the descriptor format expects after a
                // class name.
                out3.write(array, 0, 6);
                out3.writeUTF(SaveDataMixed.class.getName());
                out3.writeLong(4723140975718885486L);
                din.reset();
                din.skipBytes(6);
                final int short0 = din.readShort();
                din.skipBytes(short0);
                // Offset in the original data where the top descriptor's old name and UID end: 6
                // header bytes + 2 length bytes + the name + 8 UID bytes. For a 20-byte name,
                // copying resumes at 36.
                int n = short0 + 8 + 8;
                // writeUTF puts a 2-byte length before each string, so the replaced region starts
                // 2 bytes before the position where the name was found.
                int n2 = indexOfBytes - 2;
                din.reset();
                din.skipBytes(n2);
                // Copies unchanged the bytes between the end of the previous replaced descriptor
                // and the next replaced name.
                out3.write(array, n, n2 - n);
                final int n3 = n2 + 2;
                final int short1 = din.readShort();
                din.skipBytes(short1);
                din.skipBytes(8);
                // Puts a DataMixed field type signature, with its own length prefix, in place of
                // the first searched string.
                out3.writeUTF("Lcom/lanrario/g/fp/data/DataMixed;");
                n2 = n3 + short1;
                n = indexOfBytes2 - 2;
                din.reset();
                din.skipBytes(n);
                out3.write(array, n2, n - n2);
                final int n4 = n + 2;
                final int short2 = din.readShort();
                din.skipBytes(short2);
                din.skipBytes(8);
                // Replaces the second searched class name and its UID with DataMixed's name and a
                // new UID.
                out3.writeUTF(DataMixed.class.getName());
                out3.writeLong(-7323894939659141055L);
                n = indexOfBytes3 - 2;
                n2 = n4 + short2 + 8;
                din.reset();
                din.skipBytes(n);
                out3.write(array, n2, n - n2);
                final int n5 = n + 2;
                final int short3 = din.readShort();
                din.skipBytes(short3);
                din.skipBytes(8);
                // Replaces the third searched class name and its UID with MissionStatusMixed's
                // name and a new UID.
                out3.writeUTF(MissionStatusMixed.class.getName());
                out3.writeLong(8382365511798897374L);
                n2 = n5 + short3 + 8;
                // Copies the rest of the original data after the last replaced descriptor, so
                // object contents are kept byte for byte.
                out3.write(array, n2, array.length - n2);
                array = out2.toByteArray();
                System.out.println("New Data create done!.");
                try {
                    // A second debug copy holds the patched bytes, so both versions can be
                    // compared; as with the first copy, failing to write it is only logged.
                    Gdx.files.absolute(Gdx.files.getExternalStoragePath() + "/fruitPartyBS_change.dat").writeBytes(array, false);
                } catch (GdxRuntimeException ex) {
                    ex.printStackTrace();
                }
                return array;
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return array;
    }

    // Position of the string's UTF-8 bytes in the array, or -1.
    private static int indexOfBytes(final String s, final byte[] array) {
        try {
            final byte[] bytes = s.getBytes("UTF-8");
            // Scans for the first byte, then compares the rest. The earliest match wins. A
            // candidate near the end that runs past the array throws; the throw is caught, and the
            // search returns -1.
            for (int i = 0; i < array.length; ++i) {
                if (array[i] == bytes[0]) {
                    boolean b = true;
                    for (int j = 0; j < bytes.length; ++j) {
                        if (array[i + j] != bytes[j]) {
                            b = false;
                            break;
                        }
                    }
                    if (b) {
                        return i;
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return -1;
    }

    /**
     * Does nothing, not even logging, when saveData is null.
     */
    private void writeSave() {
        ObjectOutputStream objectOutputStream = null;
        if (this.saveData != null) {
            final FileHandle getSaveFile = getSaveFile();
            OutputStream t = null;
            try {
                // Serializes fully into memory before opening the file, so an exception during
                // writeObject leaves the existing save file untouched.
                final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                objectOutputStream = new ObjectOutputStream(byteArrayOutputStream);
                objectOutputStream.writeObject(this.saveData);
                objectOutputStream.flush();
                // Opens with append set to false, which truncates the previous contents before the
                // compressed bytes are written.
                t = getSaveFile.write(false);
                // Encodes with LzmaUtil to mirror the decompress in loadSave.
                LzmaUtil.compress(new ByteArrayInputStream(byteArrayOutputStream.toByteArray()), t);
            } catch (IOException ex2) {
                ex2.printStackTrace();
            } finally {
                if (t != null) {
                    try {
                        t.close();
                    } catch (IOException ex3) {
                        ex3.printStackTrace();
                    }
                }
                if (objectOutputStream != null) {
                    try {
                        objectOutputStream.close();
                    } catch (IOException ex4) {
                        ex4.printStackTrace();
                    }
                }
            }
            Gdx.app.log("GameData", "GameDataSaved.");
        }
    }
}
