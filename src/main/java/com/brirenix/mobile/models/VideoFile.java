/*
 * Holds one playable file whose URL and type may arrive under snake_case or camelCase keys, with
 * the camelCase value winning when it is non-empty.
 */
package com.brirenix.mobile.models;

import com.google.gson.annotations.SerializedName;

public class VideoFile {
    @SerializedName("file_url")
    private String fileUrlSnake;

    @SerializedName("fileUrl")
    private String fileUrlCamel;

    @SerializedName("file_type")
    private String fileTypeSnake;

    @SerializedName("fileType")
    private String fileTypeCamel;

    public String getDisplayUrl() {
        if (fileUrlCamel != null && !fileUrlCamel.isEmpty()) return fileUrlCamel;
        return fileUrlSnake != null ? fileUrlSnake : "";
    }

    public String getDisplayType() {
        if (fileTypeCamel != null && !fileTypeCamel.isEmpty()) return fileTypeCamel;
        if (fileTypeSnake != null && !fileTypeSnake.isEmpty()) return fileTypeSnake;
        // Unlike getDisplayUrl, an empty snake_case value is also skipped here, so both keys
        // missing or empty yield "hls".
        return "hls"; // Default to HLS
    }
}
