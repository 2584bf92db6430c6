/*
 * Extends the base resource with song metadata, a playback quality and a completion flag, and
 * converts it to and from four forms. Those forms are an Android Parcel, a length-prefixed binary
 * stream, an "infosongresource" DbTable row and an "infolocalsong" row. Each pair of writer and
 * reader must visit the fields in the same order, so adding a field means changing both sides
 * together. buildFileName also fills in format, which writeToStream needs to be non-null.
 */
package com.melnolin.dl;

import android.os.Parcel;
import android.os.Parcelable;

import com.melnolin.core.play.StreamUtils;
import com.melnolin.framework.database.DbTable;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 资源实体封装类
 */
public class SongResource extends ResourceBase implements Parcelable, Cloneable {

    /**
     * Holds -1 until a setter, a Parcel, a stream or a record assigns a real id.
     */
    private int songId = -1;

    private int duration = 0;
    private String format;

    private int flag = 0;
    private boolean complete = false;

    /**
     * This default survives Parcel and stream reads whose quality code matches no constant.
     */
    private ResourceQuality quality = ResourceQuality.audio_effects_auto;

    /**
     * These public strings start as "" rather than null because writeToStream calls getBytes on
     * each one, and a fresh instance must be writable.
     */
    public String singerId = "";
    public String singerName = "";
    public String albumId = "";
    public String albumName = "";
    public String pubTime = "";
    public String songStyle = "";
    public String md5 = "";
    public String status = "";

    public static class DirFlag {
    }

    /**
     * Returns 0 because the Parcel holds only primitives and strings and no file descriptors.
     */
    public int describeContents() {
        return 0;
    }

    /**
     * Android uses this to rebuild instances from a Parcel, single or as arrays, by calling the
     * Parcel constructor.
     */
    public static final Parcelable.Creator<SongResource> CREATOR = new Parcelable.Creator<SongResource>() {
        @Override
        public SongResource[] newArray(int size) {
            return new SongResource[size];
        }

        @Override
        public SongResource createFromParcel(Parcel in) {
            return new SongResource(in);
        }
    };

    public SongResource() {
    }

    /**
     * Reads fields in exactly the order writeToParcel wrote them: the base fields first, then the
     * song fields. Any change in order or type on one side corrupts every later field.
     */
    public SongResource(Parcel in) {
        resourceId = in.readInt();
        userId = in.readInt();
        url = in.readString();
        path = in.readString();
        songName = in.readString();
        songDesc = in.readString();
        len = in.readInt();
        size = in.readInt();
        // Booleans travel as one byte, 1 for true and 0 for false, matching writeToParcel.
        valid = (in.readByte() == 1) ? true : false;

        songId = in.readInt();
        duration = in.readInt();
        format = in.readString();
        flag = in.readInt();
        complete = (in.readByte() == 1) ? true : false;
        // The byte holds the quality's code, 0 to 3. A byte with no matching code leaves quality
        // at its field default, audio_effects_auto, because field initializers run before this
        // body.
        byte read = in.readByte();
        if (read == ResourceQuality.audio_effects_auto.getCode()) {
            quality = ResourceQuality.audio_effects_auto;
        } else if (read == ResourceQuality.audio_effects_low.getCode()) {
            quality = ResourceQuality.audio_effects_low;
        } else if (read == ResourceQuality.audio_effects_middle.getCode()) {
            quality = ResourceQuality.audio_effects_middle;
        } else if (read == ResourceQuality.audio_effects_high.getCode()) {
            quality = ResourceQuality.audio_effects_high;
        }

        singerId = in.readString();
        singerName = in.readString();
        albumId = in.readString();
        albumName = in.readString();
        pubTime = in.readString();
        songStyle = in.readString();
        md5 = in.readString();
        status = in.readString();
    }

    /**
     * The flags argument is ignored; the layout is the same for every write.
     */
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(resourceId);
        out.writeInt(userId);
        out.writeString(url);
        out.writeString(path);
        out.writeString(songName);
        out.writeString(songDesc);
        out.writeInt(len);
        out.writeInt(size);
        out.writeByte((byte) (valid ? 1 : 0));

        out.writeInt(songId);
        out.writeInt(duration);
        out.writeString(format);
        out.writeInt(flag);
        out.writeByte((byte) (complete ? 1 : 0));
        // Codes run from 0 to 3, so narrowing to a byte loses nothing.
        out.writeByte((byte) (quality.getCode()));
        out.writeString(singerId);
        out.writeString(singerName);
        out.writeString(albumId);
        out.writeString(albumName);
        out.writeString(pubTime);
        out.writeString(songStyle);
        out.writeString(md5);
        out.writeString(status);
    }

    public int getSongId() {
        return songId;
    }

    public void setSongId(int songId) {
        this.songId = songId;
    }

    public enum ResourceQuality {
        audio_effects_auto, audio_effects_low, audio_effects_middle, audio_effects_high;

        /**
         * Inverse of getCode. Any code outside 0 to 3, such as 5, falls back to audio_effects_auto
         * instead of failing.
         */
        public static ResourceQuality fromCode(int code) {
            switch (code) {
                case 0:
                    return audio_effects_auto;
                case 1:
                    return audio_effects_low;
                case 2:
                    return audio_effects_middle;
                case 3:
                    return audio_effects_high;
                default:
                    return audio_effects_auto;
            }
        }

        /**
         * Enum compareTo returns the difference of ordinals, so this yields the declaration
         * position: auto 0, low 1, middle 2, high 3. Reordering the constants changes every stored
         * code.
         */
        public int getCode() {
            return compareTo(audio_effects_auto);
        }

        /**
         * The same code; the song key (DownloadUtils.encodeSongKey) is built from it.
         */
        public int getValue() {
            return getCode();
        }
    }


    public int getDuration() {
        return duration;
    }

    public void setDuration(Integer duration) {
        this.duration = duration;
    }

    public String getFormat() {
        return format;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public boolean isComplete() {
        return complete;
    }

    public void setComplete(boolean complete) {
        this.complete = complete;
    }

    public ResourceQuality getQuality() {
        return quality;
    }

    public void setQuality(ResourceQuality quality) {
        this.quality = quality;
    }

    @Override
    public Object clone() {
        return copy();
    }

    /**
     * Object.clone makes a shallow field copy, so the strings are shared between the two objects,
     * which is harmless because strings are immutable. The class implements Cloneable, so the
     * catch branch is not reached in practice.
     */
    public SongResource copy() {
        SongResource res = null;
        try {
            res = (SongResource) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        res.setQuality(this.quality);
        return res;
    }

    /**
     * Parses a row laid out as toRecord writes it. Integer.valueOf throws on a missing or
     * non-numeric value; the catch turns that into a null return, the same result as a null
     * record.
     */
    public static SongResource fromRecord(DbTable record) {
        if (record != null) {
            try {
                SongResource res = new SongResource();

                res.setResourceId(Integer.valueOf(record.getValue("resourceid")));
                res.setUserId(Integer.valueOf(record.getValue("userid")));
                res.setSongId(Integer.valueOf(record.getValue("songid")));

                res.setSongName(record.getValue("songname"));
                res.setSongDesc(record.getValue("songdesc"));

                res.setDuration(Integer.valueOf(record.getValue("duration")));
                res.setLen(Integer.valueOf(record.getValue("len")));
                res.setSize(Integer.valueOf(record.getValue("size")));

                res.setPath(record.getValue("path"));
                res.setUrl(record.getValue("url"));
                res.setFormat(record.getValue("format"));

                res.setFlag(Integer.valueOf(record.getValue("flag")));
                // Stored as "1" or "0" by toRecord, so only "1" counts as true.
                res.setComplete(Integer.valueOf(record.getValue("complete")) == 1);
                // The stored code goes back through fromCode, so an unknown number becomes
                // audio_effects_auto.
                res.setQuality(SongResource.ResourceQuality.fromCode(Integer.valueOf(record.getValue("quality"))));

                res.setValid(Integer.valueOf(record.getValue("valid")) == 1);

                // Prefixing with "" turns a null column into the text "null", so these public
                // fields are never null afterwards.
                res.singerId = "" + record.getValue("singerid");
                res.singerName = "" + record.getValue("singername");
                res.albumId = "" + record.getValue("albumid");
                res.albumName = "" + record.getValue("albumname");
                res.pubTime = "" + record.getValue("pubtime");
                res.md5 = "" + record.getValue("md5");
                res.songStyle = "" + record.getValue("songstyle");
                res.status = "" + record.getValue("status");
                return res;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    /**
     * Builds a new, not-yet-downloaded resource from a song row: userId 1, flag 2, not valid, not
     * complete, zero size and length, and the given quality. Any exception, including a null row
     * or a non-numeric songid, is caught and gives null.
     */
    public static SongResource fromSong(DbTable song, ResourceQuality quality) {
        try {
            int songId = Integer.parseInt(song.getValue("songid"));
            String songName = song.getValue("songname");
            String albumName = song.getValue("albumname");
            String singerId = song.getValue("singerid");
            String albumId = song.getValue("albumid");
            String pubtime = song.getValue("pubtime");
            String songstyle = song.getValue("songstyle");
            String md5 = song.getValue("md5");
            String status = song.getValue("status");
            String path = "";
            String url = "";
            // path and url are taken only from "infosongresource" rows, the table toRecord writes.
            // Rows from any other table leave both as empty strings.
            if ("infosongresource".equals(song.tableName)) {
                path = "" + song.getValue("path");
                url = "" + song.getValue("url");
            }
            SongResource res = new SongResource();

            res.setUserId(1);
            res.setValid(false);
            res.setSize(0);
            res.setLen(0);
            res.setDuration(0);

            res.setSongId(songId);
            res.setSongName(songName);
            // The song description is filled with the album name, not a separate description
            // column.
            res.setSongDesc(albumName);
            res.setFlag(2);
            res.setComplete(false);
            res.setQuality(quality);
            res.setPath(path);
            res.setUrl(url);

            res.singerId = "" + singerId;
            res.albumId = "" + albumId;
            res.singerName = "" + song.getValue("singername");
            res.albumName = "" + albumName;
            res.pubTime = "" + pubtime;
            res.songStyle = "" + songstyle;
            res.md5 = "" + md5;
            res.status = "" + status;
            return res;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }


    /**
     * Writes every field in a fixed order. Each string goes as an int byte count from getBytes(),
     * which uses the platform default charset, followed by the text. readFromStream uses the count
     * to know how much to read, so every string field must be non-null here.
     */
    public static void writeToStream(OutputStream stream, SongResource res) throws IOException {
        StreamUtils.writeInt(stream, res.resourceId);
        StreamUtils.writeInt(stream, res.userId);

        StreamUtils.writeInt(stream, res.url.getBytes().length);
        StreamUtils.writeText(stream, res.url);

        StreamUtils.writeInt(stream, res.path.getBytes().length);
        StreamUtils.writeText(stream, res.path);

        StreamUtils.writeInt(stream, res.songName.getBytes().length);
        StreamUtils.writeText(stream, res.songName);

        StreamUtils.writeInt(stream, res.songDesc.getBytes().length);
        StreamUtils.writeText(stream, res.songDesc);

        StreamUtils.writeInt(stream, res.len);
        StreamUtils.writeInt(stream, res.size);
        StreamUtils.writeInt(stream, res.valid ? 1 : 0);

        StreamUtils.writeInt(stream, res.songId);
        StreamUtils.writeInt(stream, res.duration);

        // format has no default, so it must be set first, for example by buildFileName, or
        // getBytes throws a NullPointerException.
        StreamUtils.writeInt(stream, res.format.getBytes().length);
        StreamUtils.writeText(stream, res.format);

        StreamUtils.writeInt(stream, res.flag);
        StreamUtils.writeInt(stream, res.complete ? 1 : 0);

        // Quality is written as a full int here, unlike the single byte used for the Parcel.
        StreamUtils.writeInt(stream, res.quality.getCode());

        StreamUtils.writeInt(stream, res.singerId.getBytes().length);
        StreamUtils.writeText(stream, res.singerId);
        StreamUtils.writeInt(stream, res.singerName.getBytes().length);
        StreamUtils.writeText(stream, res.singerName);
        StreamUtils.writeInt(stream, res.albumId.getBytes().length);
        StreamUtils.writeText(stream, res.albumId);
        StreamUtils.writeInt(stream, res.albumName.getBytes().length);
        StreamUtils.writeText(stream, res.albumName);
        StreamUtils.writeInt(stream, res.pubTime.getBytes().length);
        StreamUtils.writeText(stream, res.pubTime);
        StreamUtils.writeInt(stream, res.songStyle.getBytes().length);
        StreamUtils.writeText(stream, res.songStyle);
        StreamUtils.writeInt(stream, res.md5.getBytes().length);
        StreamUtils.writeText(stream, res.md5);
        StreamUtils.writeInt(stream, res.status.getBytes().length);
        StreamUtils.writeText(stream, res.status);
    }

    /**
     * Overwrites the fields of the caller's instance in the order writeToStream produced them.
     * Each string is read by first taking its length prefix and then reading that many units of
     * text.
     */
    public static void readFromStream(InputStream stream, SongResource res) throws IOException {

        res.resourceId = (int) StreamUtils.readInt(stream);
        res.userId = (int) StreamUtils.readInt(stream);

        int length = (int) StreamUtils.readInt(stream);
        res.url = StreamUtils.readText(stream, length).toString();
        length = (int) StreamUtils.readInt(stream);
        res.path = StreamUtils.readText(stream, length).toString();
        length = (int) StreamUtils.readInt(stream);
        res.songName = StreamUtils.readText(stream, length).toString();
        length = (int) StreamUtils.readInt(stream);
        res.songDesc = StreamUtils.readText(stream, length).toString();

        res.len = (int) StreamUtils.readInt(stream);
        res.size = (int) StreamUtils.readInt(stream);
        res.valid = StreamUtils.readInt(stream) == 1;

        res.songId = (int) StreamUtils.readInt(stream);
        res.duration = (int) StreamUtils.readInt(stream);
        length = (int) StreamUtils.readInt(stream);
        res.format = StreamUtils.readText(stream, length).toString();
        res.flag = (int) StreamUtils.readInt(stream);
        res.complete = StreamUtils.readInt(stream) == 1;

        // An unmatched code leaves res.quality as it was before the call.
        int code = (int) StreamUtils.readInt(stream);
        if (code == ResourceQuality.audio_effects_auto.getCode()) {
            res.quality = ResourceQuality.audio_effects_auto;
        } else if (code == ResourceQuality.audio_effects_low.getCode()) {
            res.quality = ResourceQuality.audio_effects_low;
        } else if (code == ResourceQuality.audio_effects_middle.getCode()) {
            res.quality = ResourceQuality.audio_effects_middle;
        } else if (code == ResourceQuality.audio_effects_high.getCode()) {
            res.quality = ResourceQuality.audio_effects_high;
        }
        length = (int) StreamUtils.readInt(stream);
        res.singerId = StreamUtils.readText(stream, length).toString();
        length = (int) StreamUtils.readInt(stream);
        res.singerName = StreamUtils.readText(stream, length).toString();
        length = (int) StreamUtils.readInt(stream);
        res.albumId = StreamUtils.readText(stream, length).toString();
        length = (int) StreamUtils.readInt(stream);
        res.albumName = StreamUtils.readText(stream, length).toString();
        length = (int) StreamUtils.readInt(stream);
        res.pubTime = StreamUtils.readText(stream, length).toString();
        length = (int) StreamUtils.readInt(stream);
        res.songStyle = StreamUtils.readText(stream, length).toString();
        length = (int) StreamUtils.readInt(stream);
        res.md5 = StreamUtils.readText(stream, length).toString();
        length = (int) StreamUtils.readInt(stream);
        res.status = StreamUtils.readText(stream, length).toString();
    }

    /**
     * Writes the column names that fromRecord reads back, so the two must change together. The
     * table is "infosongresource", which is also the name fromSong checks before copying path and
     * url. Exceptions are caught and give null.
     */
    public static DbTable toRecord(SongResource res) {
        if (res != null) {
            try {
                DbTable record = new DbTable("infosongresource");

                record.setValue("resourceid", "" + res.getResourceId());
                record.setValue("userid", "" + res.getUserId());
                record.setValue("songid", "" + res.getSongId());
                record.setValue("songname", res.getSongName());
                record.setValue("songdesc", res.getSongDesc());
                record.setValue("duration", "" + res.getDuration());
                record.setValue("len", "" + res.getLen());
                record.setValue("size", "" + res.getSize());
                record.setValue("path", "" + res.getPath());
                record.setValue("url", "" + res.getUrl());
                record.setValue("format", res.getFormat());
                record.setValue("flag", "" + res.getFlag());
                record.setValue("complete", res.isComplete() ? "1" : "0");
                record.setValue("quality", "" + res.getQuality().getCode());
                record.setValue("valid", res.isValid() ? "1" : "0");
                record.setValue("singerid", "" + res.singerId);
                record.setValue("singername", "" + res.singerName);
                record.setValue("albumid", "" + res.albumId);
                record.setValue("albumname", "" + res.albumName);
                record.setValue("pubtime", "" + res.pubTime);
                record.setValue("md5", "" + res.md5);
                record.setValue("songstyle", "" + res.songStyle);
                record.setValue("status", "" + res.status);
                return record;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return null;
    }


    /**
     * Builds the name from the song name, a quality suffix and an extension guessed from the url,
     * then swaps unsafe characters for underscores. It also stores the guessed format on res, so
     * calling it has a side effect beyond the returned string.
     */
    public static String buildFileName(SongResource res) {
        String filename = res.getSongName();
        switch (res.getQuality()) {
            case audio_effects_low:
                filename += "_low";
                break;
            case audio_effects_middle:
                filename += "_middle";
                break;
            case audio_effects_high:
                filename += "_high";
                break;
            // Covers audio_effects_auto, which gets the "_middle" suffix.
            default:
                filename += "_middle";
                break;
        }
        String format;
        String formatStr = res.getUrl();
        // The first substring that matches wins, checked in the order aac, mp3, flac, ape. A url
        // containing both "aac" and "mp3" therefore gives aac, and a url containing none of them
        // also gives aac.
        if (formatStr.indexOf("aac") >= 0) {
            format = "aac";
        } else if (formatStr.indexOf("mp3") >= 0) {
            format = "mp3";
        } else if (formatStr.indexOf("flac") >= 0) {
            format = "flac";
        } else if (formatStr.indexOf("ape") >= 0) {
            format = "ape";
        } else {
            format = "aac";
        }
        // Sets format on the resource, so a later writeToStream or toRecord has a non-null value.
        res.setFormat(format);

        filename += "." + format;
        // Replaces backtick, ~, /, comma, colon, !, @, #, $, %, ^, &, * and double quote with "_".
        // Example: "AC/DC: Live" at high quality with an mp3 url becomes "AC_DC_ Live_high.mp3".
        filename = filename.replaceAll("[\\`~/,:!@#$%^&*:\"]", "_");

        return filename;
    }

    /**
     * Copies only the song metadata, duration, size and path into an "infolocalsong" row, with
     * foldername fixed to "download". Quality, url and the flags are not carried over.
     */
    public static DbTable toLocalSongRecord(SongResource resource) {
        DbTable result = new DbTable("infolocalsong");
        result.setValue("songid", "" + resource.getSongId());
        result.setValue("songname", "" + resource.getSongName());
        result.setValue("singerid", "" + resource.singerId);
        result.setValue("singername", "" + resource.singerName);
        result.setValue("albumid", "" + resource.albumId);
        result.setValue("albumname", "" + resource.albumName);
        result.setValue("pubtime", "" + resource.pubTime);
        result.setValue("songstyle", "" + resource.songStyle);
        result.setValue("md5", "" + resource.md5);
        result.setValue("status", "" + resource.status);
        result.setValue("foldername", "download");
        result.setValue("duration", "" + resource.getDuration());
        result.setValue("size", "" + resource.getSize());
        result.setValue("path", "" + resource.getPath());
        return result;
    }
}
