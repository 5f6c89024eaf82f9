/*
 * String constants shared by the gallery code for building and checking file names.
 */
package telmetor.wang.gallery.bean;

public final class ConstantHolder {
    public static final String DOT = ".";
    /**
     * 任何包含 .nomedia 的文件夹都不会被系统索引
     */
    public static final String NO_MEDIA = ".nomedia";
}
