package app.sheets

import ua.DetailItemBinding

/** A detail row of the account sheet, under the name that the sheet makes one by. */
typealias SheetBinding = DetailItemBinding
