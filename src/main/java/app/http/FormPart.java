/*
 * Describes one field or file part of a multipart form, for use by the request code. The name and
 * value come from the constructor. The file name and content type default to empty strings, and
 * the file and stream default to null.
 */
package app.http;

import java.io.File;
import java.io.InputStream;

public class FormPart
{
    private File file;
    private String name = "";
    private String value = "";
    private String contentType = "";
    private String fileName = "";
    private InputStream stream = null;

    public FormPart(String name, String value)
    {
        this.name = name;
        this.value = value;
    }

    public String getFileName()
    {
        return fileName;
    }

    public String getContentType()
    {
        return contentType;
    }

    public InputStream getStream()
    {
        return stream;
    }

    public String getName()
    {
        return name;
    }

    public File getFile()
    {
        return file;
    }

    public String getValue()
    {
        return value;
    }

    /**
     * A part counts as a file upload when either a stream or a file is attached. In that case
     * HttpRequest sends it with addPart and prefers the stream over the file; otherwise it sends
     * the value with addFormField.
     */
    public boolean isFileUpload()
    {
        return stream != null || file != null;
    }
}
