// Stand-in for CircleProgressView's TextMode (the registry does not serve at.grabner:circleprogress).
package at.grabner.circleprogress;

/**
 * What the centre of the ring shows: the value as a percentage of the maximum, or the set text.
 */
public enum TextMode {
    PERCENT,
    TEXT
}
