package ly.iterative.itly

/**
 * Options for the tracking plan's destinations, taken by Itly.load. The destination plugins
 * themselves come in through Options.plugins.
 */
class DestinationsOptions
