package d.a.a;

/**
 * Passes itself as the first type argument so inherited methods return b_2.
 */
public final class b_2<TranscodeType> extends com.bumptech.glide.TransitionOptions<b_2<TranscodeType>, TranscodeType> {

}
