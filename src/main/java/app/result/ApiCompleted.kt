package app.result

/** A load that has finished (its result is posted beside it). */
class ApiCompleted
