// Stand-in for Flutter's obfuscated io.flutter.view.b (not the real class): the content resolver the app reads.
package io.flutter.view;

import android.content.ContentResolver;

public class b {
    public ContentResolver f;
}
