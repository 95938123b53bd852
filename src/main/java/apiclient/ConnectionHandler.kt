/*
 * Declares an empty class with no members or state.
 */
package apiclient

class ConnectionHandler
