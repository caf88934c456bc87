/*
 * Source-only annotation that records, as a TYPE value, the kind of thread the annotated code
 * starts on.
 */
package lorlara.tresos.lib2.job;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Documented
@Retention(RetentionPolicy.SOURCE)
public @interface ThreadStart {
    TYPE value();
    public enum TYPE{
        READER,
        SYNCWRITER,
        ASYNCWRITER,
        ECLIPSE,
        COMMANDLINE
    };
}
