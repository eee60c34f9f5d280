// Compatibility replacement for the server page's script: nothing to replace.
