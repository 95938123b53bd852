/*
 * An empty class with no fields, methods or constructor arguments.
 */
package callbacks

class CallbackPayload
