// Stand-in for the crash-reporting library's configuration annotation (org.acra.a.a). Its one
// element, i, carries the report form key; nothing reads it here.
package org.acra.a;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface a {
    String i();
}
