/*
 * Converts a MediaStore audio query cursor into MusicItem objects, one per row. getMusicList walks
 * the cursor, copies id, album, duration, title, artist and path, derives the folder and the sort
 * keys, and closes the cursor when done. proj_music lists the columns each getColumnIndex lookup
 * here expects to find.
 */
package com.star.livecloud.utils;

import android.database.Cursor;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;

import org.selrivo.items.MusicItem;
import org.selrivo.utils.StringHelper;

/**
 * 音乐工具类
 */
public class MusicUtils {

    /**
     * 过滤音乐时长
     **/
    public static final int FILTER_DURATION = 1000;
    /**
     * 过滤大小
     **/
    public static final int FILTER_SIZE = 1;
    /**
     * 查询音乐的列
     **/
    public static String[] proj_music = new String[]{
            MediaStore.Audio.Media._ID,
            MediaStore.Audio.Media.TITLE,
            MediaStore.Audio.Media.DATA,
            MediaStore.Audio.Media.ALBUM_ID,
            MediaStore.Audio.Media.ARTIST,
            MediaStore.Audio.Media.ARTIST_ID,
            MediaStore.Audio.Media.DURATION};

    /**
     * 获得音乐列表
     *
     * @param cursor 查询结果
     * @return 音乐列表，cursor为null时返回null
     */
    public static ArrayList<MusicItem> getMusicList(Cursor cursor) {
        // A null cursor yields null rather than an empty list, so callers must check; an empty
        // cursor yields an empty list.
        ArrayList<MusicItem> musics = null;
        if (cursor == null) {
        } else {
            musics = new ArrayList<MusicItem>();
            // 循环把每首歌曲封装到MusicItem
            while (cursor.moveToNext()) {
                MusicItem music = new MusicItem();
                music.songId = cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Media._ID));
                music.albumId = cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID));
                music.duration = cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Media.DURATION));
                Log.i("Name", music.duration + "");
                music.musicName = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.TITLE));
                Log.i("Name", music.musicName);
                music.artist = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST));
                music.data = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA));
                Log.i("Name", music.data);
                // The folder is the path up to its last separator, e.g. "/sdcard/Music/a.mp3"
                // gives "/sdcard/Music"; the path must contain a separator.
                music.folder = music.data.substring(0, music.data.lastIndexOf(File.separator));
                music.musicNameKey = StringHelper.getSortKey(music.musicName);
                music.artistKey = StringHelper.getSortKey(music.artist);
                musics.add(music);
            }
            // The cursor is closed here, so the caller must not read from it after this call.
            cursor.close();
        }
        return musics;
    }
}
