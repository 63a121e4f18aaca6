#ifndef [!SYSTEM_INTERFACE_NAME_UPCASE]_H
#define [!SYSTEM_INTERFACE_NAME_UPCASE]_H

#include "ecrt.h"

enum
{
	[!NUM_AXIS_DEF]
};

#define TOTAL_AXES ([!NUM_AXIS_VAR])

class [!SYSTEM_INTERFACE_NAME]
{
public:
	[!ECAT_AXES_DEF_BLOCK]

	[!SYSTEM_INTERFACE_NAME]();
	int init();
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

[!ECAT_AXES_INIT_DATA_BLOCK]

#endif
