package type;

/** Which language of a pair: the photo's detected source, a text source, or the target. */
public enum LanguageCode {
    DETECT, FROM, TO
}
