/*
 * Mutable record for one song: ids, duration, title, artist, path and folder fields, plus two key
 * strings, all public and unset until assigned.
 */
package org.selrivo.items;

/**
 * 一首本地歌曲（MusicUtils.getMusicList 从 MediaStore 读出）。
 */
public class MusicItem {

    public int songId;
    public int albumId;
    public int duration;
    public String musicName;
    public String artist;
    public String data;
    public String folder;
    public String musicNameKey;
    public String artistKey;

    public MusicItem() {
    }
}
