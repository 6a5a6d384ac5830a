// Stand-in for expo-calendar's "next" calendar input record (npm only): the fields of a calendar to create.
package expo.modules.calendar.next.records

class CalendarInputRecord(
  val title: String? = null,
  val name: String? = null,
  val source: Source? = null,
  val color: Int? = null,
  val isVisible: Boolean? = null,
  val isSynced: Boolean? = null,
  val isPrimary: Boolean? = null,
  val timeZone: String? = null,
  val ownerAccount: String? = null,
  val allowedAvailabilities: List<String>? = null,
  val allowedReminders: List<AlarmMethod>? = null,
  val allowedAttendeeTypes: List<AttendeeType>? = null,
  val accessLevel: CalendarAccessLevel? = null,
)

class Source(val name: String? = null, val type: String? = null, val isLocalAccount: Boolean = false)

enum class AttendeeType { NONE, REQUIRED, OPTIONAL, RESOURCE }

enum class AlarmMethod { DEFAULT, ALERT, EMAIL, SMS, ALARM }

enum class CalendarAccessLevel { CONTRIBUTOR, EDITOR, FREEBUSY, OVERRIDE, OWNER, READ, RESPOND, ROOT, NONE }
