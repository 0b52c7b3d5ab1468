/*
 * Creates a Flutter TextureRegistry SurfaceProducer from a given ProducerConfig.
 */
package unnamed;

import io.flutter.view.TextureRegistry$SurfaceProducer;

public interface SurfaceProducerFactory {
    TextureRegistry$SurfaceProducer createSurfaceProducer(ProducerConfig config);
}
