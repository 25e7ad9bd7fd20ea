/*
 * An abstract layer over Dependency that adds no members of its own.
 */
package app.startup;

public abstract class BaseDependency extends Dependency {
}
