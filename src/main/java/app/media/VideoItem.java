/*
 * A Parcelable description of one video. It holds display strings for name, size, duration and
 * album, a file path, a media store id, and flags for external storage and selection. A mediaId of
 * -1 marks a video known only by its path; any other id is resolved through the media store.
 * getMediaUri builds a content URI from the id, or a file URI from the path. resolveUri prefers a
 * FileProvider content URI for path-only files the app can access. Writing to and reading from a
 * Parcel follow one fixed field order.
 */
package app.media;

import android.content.ContentUris;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import java.io.File;

import kotlin.jvm.internal.Intrinsics;

public final class VideoItem implements android.os.Parcelable {
    public final String name;
    public final String size;
    public final String duration;
    public String path;
    public final String album;
    public final long mediaId;
    public boolean external;
    public boolean selected;
    /**
     * Parcelable requires a public static CREATOR, which the platform uses to rebuild instances
     * through the Parcel constructor.
     */
    public static final Creator CREATOR = new Creator();

    public static final class Creator implements android.os.Parcelable.Creator<VideoItem> {
        @Override
        public final VideoItem createFromParcel(Parcel parcel) {
            Intrinsics.checkNotNullParameter(parcel, "parcel");
            return new VideoItem(parcel);
        }

        @Override
        public final VideoItem[] newArray(int size) {
            return new VideoItem[size];
        }
    }

    public VideoItem(String name, String size, String duration, String album, String path, long mediaId, boolean external) {
        // Only size and path must be non-null here. selected starts false.
        Intrinsics.checkNotNullParameter(size, "size");
        Intrinsics.checkNotNullParameter(path, "path");
        this.name = name;
        this.size = size;
        this.duration = duration;
        this.path = path;
        this.album = album;
        this.mediaId = mediaId;
        this.external = external;
    }

    public final Uri resolveUri(Context context) {
        Uri mediaUri;
        // Media store entries skip the file access checks and use their content URI directly.
        if (this.mediaId != -1) {
            mediaUri = getMediaUri();
        } else {
            Intrinsics.checkNotNull(context);
            if (AudioUtils.INSTANCE.canAccessFile(context, new File(path))) {
                if (AudioUtils.INSTANCE.canAccessFile(context, new File(path))) {
                    // Up to API 23 a plain file URI is returned. From API 24 the platform rejects
                    // file URIs passed to other apps in intents, so a FileProvider content URI is
                    // built instead, and its authority string must match the provider declaration.
                    if (Build.VERSION.SDK_INT <= 23) {//Old devices
                        mediaUri = Uri.fromFile(new File(path));
                    } else {//Modern devices
                        try {
                            File videoFile = new File(path);
                            mediaUri = FileProvider.getUriForFile(context, "com.pellania.audioextractor.provider", videoFile);
                        } catch (Exception e) {
                            mediaUri = getMediaUri();
                        }
                    }

                } else {
                    mediaUri = getMediaUri();
                }
            } else {
                // Files that cannot be accessed also fall back to getMediaUri, which gives a file
                // URI built from the path for a -1 id.
                mediaUri = getMediaUri();
            }
        }
        return mediaUri;
    }

    public final Uri getMediaUri() {
        if (mediaId != -1L) {
            // For example, mediaId 42 with external true gives the external video content URI with
            // /42 appended.
            Uri baseUri = external ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI :
                    MediaStore.Video.Media.INTERNAL_CONTENT_URI;
            return ContentUris.withAppendedId(baseUri, mediaId);
        } else {
            return Uri.fromFile(new File(path));
        }
    }

    @Override
    public final int describeContents() {
        // No file descriptors are written, so the contents mask is 0.
        return 0;
    }

    /**
     * Write order must match the Parcel constructor exactly: name, size, duration, album,
     * path, mediaId, external, selected. Each boolean travels as one byte.
     */
    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        Intrinsics.checkNotNullParameter(parcel, "parcel");
        parcel.writeString(this.name);
        parcel.writeString(this.size);
        parcel.writeString(this.duration);
        parcel.writeString(this.album);
        parcel.writeString(this.path);
        parcel.writeLong(this.mediaId);
        parcel.writeByte(external ? (byte) 1 : (byte) 0);
        parcel.writeByte(selected ? (byte) 1 : (byte) 0);
    }

    /**
     * Reads in the same order as writeToParcel. Every string must be non-null here, so a parcel
     * carrying a null name, duration or album throws, although the main constructor accepts
     * them.
     */
    public VideoItem(Parcel in) {
        Intrinsics.checkNotNullParameter(in, "in");
        String readString = in.readString();
        Intrinsics.checkNotNull(readString);
        this.name = readString;
        String readString2 = in.readString();
        Intrinsics.checkNotNull(readString2);
        this.size = readString2;
        String readString3 = in.readString();
        Intrinsics.checkNotNull(readString3);
        this.duration = readString3;
        String readString4 = in.readString();
        Intrinsics.checkNotNull(readString4);
        this.album = readString4;
        String readString5 = in.readString();
        Intrinsics.checkNotNull(readString5);
        this.path = readString5;
        this.mediaId = in.readLong();
        // Any nonzero byte reads as true, which matches the 1 written for true.
        this.external = in.readByte() != 0;
        this.selected = in.readByte() != 0;
    }
}
