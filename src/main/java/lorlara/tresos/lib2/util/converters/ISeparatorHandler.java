package lorlara.tresos.lib2.util.converters;

/**
 * Marks a converter that handles digit group separators: whitespace and apostrophes, as in
 * "1'000'000", which are removed before a value is read and may be added again for display.
 */
public interface ISeparatorHandler {
}
