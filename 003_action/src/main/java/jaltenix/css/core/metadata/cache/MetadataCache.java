package jaltenix.css.core.metadata.cache;

/**
 * The metadata a migration run reads, handed to the Groovy binding factories.
 */
public class MetadataCache {
}
