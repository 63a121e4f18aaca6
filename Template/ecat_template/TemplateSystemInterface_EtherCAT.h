#ifndef [!SYSTEM_INTERFACE_NAME_UPCASE]_H
#define [!SYSTEM_INTERFACE_NAME_UPCASE]_H

#include "ecrt.h"

typedef ec_sdo_request_t *SDO_REG;

enum
{
	[!NUM_AXIS_DEF]
};

#define TOTAL_AXES ([!NUM_AXIS_VAR])

class [!SYSTEM_INTERFACE_NAME]
{
public:
	// the mode of operation (0x6060) a drive starts in: cyclic synchronous position
	enum { ModeOp = 8 };

	[!ECAT_AXES_DEF_BLOCK]

	[!SYSTEM_INTERFACE_NAME]()
	{
		[!ECAT_AXES_INIT_DATA_BLOCK]
	}
	int init(UINT32 periodNs);
	void readBuffer();
	void readBuffer(int entry, void *data);
	void writeBuffer();
	void writeBuffer(int entry, void *data);
	void readSDO(int entry, void *data);
	void writeSDO(int entry, void *data);
	bool isConnected();

private:
	[!ECAT_AXIS_DECLARE_BLOCK]
};

#endif
