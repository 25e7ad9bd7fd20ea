/*
 * An abstract Repository subtype that adds no members; its key and data types pass straight
 * through.
 */
package app.startup;

public abstract class BaseRepository<K, D extends Keyed<K>> extends Repository<K, D> {
}
