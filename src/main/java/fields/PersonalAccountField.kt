package fields

import com.calvodex.pam360.data.model.PersonalFieldType

/** One row of a personal account's details: the field's label and type with the account's value. */
data class PersonalAccountField(val label: String, val type: PersonalFieldType, val value: String, val isLink: Boolean)
