struct [!ECAT_AXES_DEF]
{
	[!ENTRY_OFFSET_DEC_BLOCK]
	[!SDO_PTR_DEC_BLOCK]
	struct In { [!AXIS_IN_ENTRIES_BLOCK] } in;
	struct Out { [!AXIS_OUT_ENTRIES_BLOCK] } out;
};
