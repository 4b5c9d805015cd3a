/*
 * Groups the audio files found under one folder path, with a display name, a cover id and an audio
 * flag. The list starts empty and only grows through addAudioItem, with no duplicate check.
 */
package net.cylalix.app.imageselect;

import java.util.ArrayList;
import java.util.List;

/**
 * 音频所在的文件夹
 */
public class FolderItem {
    public String name;
    public String path;
    /** 封面（专辑）id */
    public String coverId;
    public boolean isAudio;
    public List<Audio> audios = new ArrayList<>();

    public FolderItem(String name, String path, String coverId, boolean isAudio) {
        this.name = name;
        this.path = path;
        this.coverId = coverId;
        this.isAudio = isAudio;
    }

    public void addAudioItem(Audio audio) {
        audios.add(audio);
    }
}
