package app.http;

/**
 * 标记
 */
public interface Marker {

}
