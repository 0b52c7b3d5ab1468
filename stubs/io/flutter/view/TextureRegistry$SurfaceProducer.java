// Stand-in for Flutter's TextureRegistry.SurfaceProducer, under the flat name the app imports (not the real type).
package io.flutter.view;

public interface TextureRegistry$SurfaceProducer {
}
