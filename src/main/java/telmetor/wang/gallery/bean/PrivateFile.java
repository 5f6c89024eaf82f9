/*
 * Holds one file path in a public mutable field that is set at construction.
 */
package telmetor.wang.gallery.bean;

public class PrivateFile {

    public String path;

    public PrivateFile(String path) {
        this.path = path;
    }
}
