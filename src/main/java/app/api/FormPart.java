/*
 * Holds one named form field for a multipart request. The constructor sets only the name and
 * value, so the content type and file name stay empty strings and the file and stream stay null.
 * hasStreamOrFile reports whether either upload source is set.
 */
package app.api;

import java.io.File;
import java.io.InputStream;

public class FormPart
{
    private String name = "";
    private String value = "";
    private String contentType = "";
    private String fileName = "";
    private File file;
    private InputStream stream = null;

    public FormPart(String name, String value)
    {
        this.name = name;
        this.value = value;
    }

    public String getFileName()
    {
        return this.fileName;
    }

    public String getContentType()
    {
        return this.contentType;
    }

    public InputStream getStream()
    {
        return this.stream;
    }

    public String getName()
    {
        return this.name;
    }

    public File getFile()
    {
        return this.file;
    }

    public String getValue()
    {
        return this.value;
    }

    public boolean hasStreamOrFile()
    {
        return this.stream != null || this.file != null;
    }
}
