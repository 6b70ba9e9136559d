package k0

/** The type of ClientScreenRoot's nullProviderLocal, which nothing provides or reads. */
class a6_2
