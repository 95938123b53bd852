// Stand-in for an obfuscated firebase messaging class holding b.
package com.google.firebase.messaging

class r(val b: Any)
