package d.a.a;

/**
 * Passes itself as the first type argument so inherited methods return GenericTransitionOptions.
 */
public final class GenericTransitionOptions<TranscodeType> extends com.bumptech.glide.TransitionOptions<GenericTransitionOptions<TranscodeType>, TranscodeType> {

}
