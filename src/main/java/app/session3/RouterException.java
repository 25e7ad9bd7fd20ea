package app.session3;

// Signals that a router component failed to initialize
class RouterException extends RuntimeException {
}
