package app.localcase;

import app.startup.Initializer;

/**
 * The initializer InitOption.Builder always adds first. The local test cases themselves come with
 * the bundled config (BundledConfig's local_testsets), so there is nothing to set up before the core.
 */
public class LocalCaseModule extends Initializer {
}
