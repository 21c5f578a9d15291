package app.file;

import com.bumptech.glide.load.resource.OooOOO_2;

import java.io.File;

/**
 * Holds a File through the superclass and adds nothing.
 */
public class FileResource extends OooOOO_2<File> {

    public FileResource(File file) {
        super(file);
    }
}
