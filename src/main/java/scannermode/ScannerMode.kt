package scannermode

/** Where the scanner reads codes from: the live camera, or an image that the user picked. */
enum class ScannerMode { CAMERA, IMAGE }
