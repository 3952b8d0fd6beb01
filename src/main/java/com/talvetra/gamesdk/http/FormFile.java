/*
 * Describes one uploaded file: the filename sent to the server, the local File whose bytes are
 * streamed, the form field name and the part's Content-Type. HttpUtil.post writes these into each
 * multipart part header.
 */
package com.talvetra.gamesdk.http;

import java.io.File;

/**
 * One file part of a multipart/form-data upload.
 */
public class FormFile {
    private String fileName;
    private File file;
    private String formField;
    private String contentType = "application/octet-stream";

    /**
     * This constructor keeps the application/octet-stream content type.
     */
    public FormFile(String fileName, File file, String formField) {
        this.fileName = fileName;
        this.file = file;
        this.formField = formField;
    }

    // A null contentType keeps application/octet-stream.
    public FormFile(String fileName, File file, String formField, String contentType) {
        this(fileName, file, formField);
        if (contentType != null) {
            this.contentType = contentType;
        }
    }

    public String getFileName() {
        return fileName;
    }

    public File getFile() {
        return file;
    }

    public String getFormField() {
        return formField;
    }

    public String getContentType() {
        return contentType;
    }
}
